package com.elnoren.mobile.login;

/**
 * EventBus event: the user's certification status changed (data is the page's message).
 */
public class RefreshDataEvent {
    public final int certifyStatus;
    public final String data;

    public RefreshDataEvent(int certifyStatus, String data) {
        this.certifyStatus = certifyStatus;
        this.data = data;
    }
}
