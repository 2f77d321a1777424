/*
 * Scales bitmaps to one fixed side with the aspect ratio kept, and paints a Drawable into a new
 * ARGB_8888 bitmap.
 */
package app.common.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Bitmap scaling and Drawable rendering.
 */
public class BitmapUtils {

    public static Bitmap scaleToHeight(Bitmap bitmap, int height) {
        // Example: 400x200 to height 100 gives width round(400*0.5)=200; a 1x1000 image gives
        // round(0.1)=0, raised to 1 so createScaledBitmap gets a positive size.
        int width = Math.max(1, Math.round(bitmap.getWidth() * (height / (float) bitmap.getHeight())));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Renders the drawable at its bounds (its intrinsic size when it has no bounds). */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()));
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getBounds().width(), drawable.getBounds().height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts drawing so a drawable whose bounds start at (left, top) lands at the bitmap's
        // origin.
        canvas.translate(-drawable.getBounds().left, -drawable.getBounds().top);
        drawable.draw(canvas);
        return bitmap;
    }
}
