package core.base.web.cleanup;

import android.app.Activity;

import java.lang.reflect.Field;

import core.log.DebugLogger;

/**
 * Lets a screen whose web page is gone be freed: clears the static field fieldName of class
 * className (a reference a web component keeps) when it holds the activity. Empty names name
 * nothing to clear.
 */
public class WebViewCleaner {

    public static void clean(Activity activity, String className, String fieldName) {
        if (activity == null || className == null || className.isEmpty() || fieldName == null || fieldName.isEmpty()) {
            return;
        }
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            if (field.get(null) == activity) {
                field.set(null, null);
            }
        } catch (Exception e) {
            DebugLogger.error("WebViewCleaner", String.valueOf(e));
        }
    }
}
