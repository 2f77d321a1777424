package com.ndk.cxim.messageBody;

/**
 * Stand-in for the instant-messaging SDK's text body (a native SDK that can't be had here).
 */
public class CXIMTextMessageBody extends CXIMMessageBody {
    private final String textContent;

    public CXIMTextMessageBody(String textContent) {
        this.textContent = textContent;
    }

    public String getTextContent() {
        return textContent;
    }
}
