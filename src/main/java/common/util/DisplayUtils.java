/*
 * Converts dp and sp to whole pixels with the context's display metrics, rounding to the nearest
 * pixel: 16 dp at density 2.0 gives 32 px, and sp also applies the user's font scale.
 */
package common.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Screen-density conversions for layout code.
 */
public class DisplayUtils {

    public static int dp2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
