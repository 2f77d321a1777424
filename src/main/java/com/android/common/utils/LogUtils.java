/*
 * Thin wrappers over android.util.Log under the fixed tag HttpUtils.
 */
package com.android.common.utils;

import android.util.Log;

/**
 * Levelled log of the HTTP utilities.
 */
public class LogUtils {
    private static final String TAG = "HttpUtils";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
