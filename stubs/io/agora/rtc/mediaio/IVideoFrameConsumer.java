package io.agora.rtc.mediaio;

/**
 * Stand-in for the video-call SDK's frame consumer, which a video source pushes frames into.
 */
public interface IVideoFrameConsumer {
}
