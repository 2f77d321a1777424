/*
 * Debounces taps with one timestamp shared by every caller, so a tap anywhere blocks taps
 * elsewhere within the interval.
 */
package com.android.common.utils;

import android.os.SystemClock;

/**
 * Drops repeated taps within an interval.
 */
public class CommonUtils {
    private static final int DEFAULT_INTERVAL = 800;
    private static long lastClickTime;

    public static boolean isFastClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }

    public static synchronized boolean isFastClick(int intervalMs) {
        long now = SystemClock.elapsedRealtime();
        // With 800 ms, taps at 1000 and 1500 return false then true. The rejected tap leaves the
        // timestamp at 1000, so a tap at 1800 passes.
        if (lastClickTime != 0 && now - lastClickTime < intervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
