package io.agora.rtm;

/**
 * Stand-in for the real-time messaging SDK's channel member (the SDK is native and can't be had).
 */
public interface RtmChannelMember {
    String getUserId();
}
