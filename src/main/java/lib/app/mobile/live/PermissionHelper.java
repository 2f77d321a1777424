/*
 * Keeps one boolean in preferences under a fixed key. The read defaults to true, so shouldPrompt
 * stays true until setShouldPrompt(false) is called.
 */
package lib.app.mobile.live;

import android.content.Context;

import app.client.mobile.util.PrefUtils;

/**
 * 是否还要提示开启悬浮窗权限（用户选“暂不开启”后不再提示）。
 */
public class PermissionHelper {
    private static final String KEY_PROMPT = "live_float_window_prompt";

    public static boolean shouldPrompt(Context context) {
        return PrefUtils.get(context, KEY_PROMPT, true);
    }

    public static void setShouldPrompt(Context context, boolean prompt) {
        PrefUtils.put(context, KEY_PROMPT, prompt);
    }
}
