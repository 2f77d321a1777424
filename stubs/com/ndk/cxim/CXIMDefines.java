package com.ndk.cxim;

/**
 * Stand-in for the instant-messaging SDK's constants (a native SDK that can't be had here).
 */
public class CXIMDefines {
    public enum CXMessagetype {
        MT_Chat
    }
}
