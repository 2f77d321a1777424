/*
 * Reads and writes one private SharedPreferences file, always opened through the application
 * context so every caller shares it. put picks the typed setter from the value's runtime class,
 * and get hands back whatever object is stored under the key.
 */
package app.client.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access by key. get/put keep the type of the value (Boolean, Integer, Long,
 * Float, String); getString/putString are the String forms.
 */
public class PrefUtils {
    private static final String NAME = "app_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defaultValue) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains(key)) {
            return defaultValue;
        }
        // The cast is unchecked: an Integer stored under the key and read with a Long default
        // fails with ClassCastException at the caller's assignment, not here.
        return (T) sp.getAll().get(key);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
