/*
 * Checks that AgoraVideoSource keeps the consumer given to onInitialize, returns that same
 * instance from getConsumer, and clears it to null once onDispose runs.
 */
package e.g.u.lessonstatus.video;

import org.junit.Test;

import io.agora.rtc.mediaio.IVideoFrameConsumer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AgoraVideoSourceTest {

    @Test
    public void handsOutTheConsumerAfterInitialiseAndDropsItOnDispose() {
        AgoraVideoSource source = new AgoraVideoSource();
        // An empty anonymous implementation is enough, because the test compares identity only.
        IVideoFrameConsumer consumer = new IVideoFrameConsumer() {
        };
        assertTrue(source.onInitialize(consumer));
        assertSame(consumer, source.getConsumer());
        source.onDispose();
        assertNull(source.getConsumer());
    }
}
