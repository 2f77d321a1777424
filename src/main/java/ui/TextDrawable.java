/*
 * Draws one string with a single anti-aliased TextPaint. Its intrinsic size is the string's
 * measured width and the font's ascent-to-descent height, so a layout can size the drawable to fit
 * the text.
 */
package ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import common.util.DisplayUtils;

/**
 * A line of text as a drawable, drawn on the bottom of its bounds; its size is the text's.
 */
public class TextDrawable extends Drawable {
    private final Context context;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public TextDrawable(Context context) {
        this.context = context;
    }

    /** In sp. */
    public void setTextSize(int size) {
        paint.setTextSize(DisplayUtils.spToPx(context, size));
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    @Override
    public int getIntrinsicWidth() {
        // Rounded up, so a measured width of 41.2 px becomes 42 and the last glyph is not clipped.
        return (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // ascent is negative, so with an ascent of -30 and a descent of 8 the height is 38.
        return metrics.descent - metrics.ascent;
    }

    @Override
    public void draw(Canvas canvas) {
        // The baseline sits one descent above the bottom edge, so descenders end exactly at the
        // bottom. In bounds taller than the text, all the spare room ends up above it.
        canvas.drawText(text, getBounds().left, getBounds().bottom - paint.getFontMetricsInt().descent, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
