package com.ndk.cxim;

import com.ndk.cxim.messageBody.CXIMMessageBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the instant-messaging SDK's message (a native SDK that can't be had here): sender,
 * time, bodies and string attributes; the chat manager gives it its id when it is sent.
 */
public class CXIMMessage {
    String messageId;
    private final String sendUid;
    private final long messageTimestamp;
    private final CXIMMessageBody[] messageBodys;
    private final Map<String, String> attributes = new HashMap<>();

    public CXIMMessage(String sendUid, long messageTimestamp, CXIMMessageBody... messageBodys) {
        this.sendUid = sendUid;
        this.messageTimestamp = messageTimestamp;
        this.messageBodys = messageBodys;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSendUid() {
        return sendUid;
    }

    public long getMessageTimestamp() {
        return messageTimestamp;
    }

    public CXIMDefines.CXMessagetype getMessageType() {
        return CXIMDefines.CXMessagetype.MT_Chat;
    }

    public CXIMMessageBody[] getMessageBodys() {
        return messageBodys;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) {
        return attributes.get(key);
    }
}
