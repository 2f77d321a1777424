/*
 * show uses the short toast duration, while showTip and showError both use the long one. The
 * resource overload looks the text up through the given context, then shows it like a plain
 * message.
 */
package core.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short on-screen messages. Tips and errors show longer than plain messages.
 */
public class ToastUtil {

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showTip(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showError(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
