package lib.base.context;

import android.content.Context;

/**
 * Gives code without a Context the application context. The Application sets it once at start.
 */
public class ContextHolder {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
