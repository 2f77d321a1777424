package com.ndk.cxim.messageBody;

/**
 * Stand-in for the instant-messaging SDK's message body (a native SDK that can't be had here).
 */
public abstract class CXIMMessageBody {
}
