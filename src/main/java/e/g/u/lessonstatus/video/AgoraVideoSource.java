/*
 * Video source that keeps the frame consumer given at initialization, so that other code can push
 * frames through getConsumer.
 */
package e.g.u.lessonstatus.video;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;

public class AgoraVideoSource implements IVideoSource {
    public IVideoFrameConsumer consumer;

    @Override
    public boolean onInitialize(IVideoFrameConsumer iVideoFrameConsumer) {
        consumer = iVideoFrameConsumer;
        return true;
    }

    @Override
    public boolean onStart() {
        return true;
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDispose() {
        // After disposal getConsumer returns null, so callers must check before pushing frames.
        consumer = null;
    }

    @Override
    public int getBufferType() {
        // A fixed buffer type that is always reported to the engine.
        return 3;
    }

    public IVideoFrameConsumer getConsumer() {
        return consumer;
    }

}
