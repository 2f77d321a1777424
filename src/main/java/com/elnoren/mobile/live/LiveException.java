/*
 * A checked exception that carries only a message; LiveView.check throws it when the params or the
 * room id is missing.
 */
package com.elnoren.mobile.live;

/**
 * 直播的调用顺序或参数不对。
 */
public class LiveException extends Exception {
    public LiveException(String message) {
        super(message);
    }
}
