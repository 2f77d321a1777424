package io.agora.rtc.mediaio;

/**
 * Stand-in for the video-call SDK's custom video source (the SDK is native and can't be had): the
 * engine hands the source a frame consumer and drives its lifecycle.
 */
public interface IVideoSource {
    boolean onInitialize(IVideoFrameConsumer consumer);

    boolean onStart();

    void onStop();

    void onDispose();

    int getBufferType();
}
