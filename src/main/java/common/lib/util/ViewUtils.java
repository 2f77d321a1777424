package common.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading into views, and the guard for callbacks that arrive after the screen is gone.
 */
public class ViewUtils {

    /** Loads the URL with Glide; an empty URL shows the placeholder. */
    public static void loadImage(Context context, String url, ImageView view, int placeholderResId) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(placeholderResId);
            return;
        }
        if (isContextDestroyed(context)) {
            return;
        }
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeholderResId).error(placeholderResId)).into(view);
    }

    /** True for null and for a finishing or destroyed Activity. */
    public static boolean isContextDestroyed(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
        }
        return false;
    }
}
