package io.agora.rtc;

/**
 * Stand-in for the video-call SDK's engine event handler (the SDK is native and can't be had):
 * the engine reports the speakers' volumes to it; a stand-in engine is whoever calls it.
 */
public abstract class IRtcEngineEventHandler {

    /** One speaker in a volume report; uid 0 is the local user. */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }
}
