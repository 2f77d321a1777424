/*
 * Thin wrappers over android.util.Log: log and debug write at debug level, error at error level,
 * and a null message prints as "null".
 */
package core.log;

import android.util.Log;

/**
 * One-line debug output.
 */
public class DebugLogger {
    private static final String TAG = "DebugLogger";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
