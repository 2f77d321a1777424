/*
 * Keeps a fixed table of emoji codes and their drawables, and lays an ImageSpan over each code
 * found in a text, leaving its characters and existing spans in place.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.elnoren.mobile.R;

import java.util.Arrays;
import java.util.List;

/**
 * The small emoji: each code such as "[微笑]" in a text is shown as its image. The spans the text
 * already has (links, mentions) are kept.
 */
public class SmileUtils {

    public static class SmileItem {
        private final String code;
        private final int resId;

        public SmileItem(String code, int resId) {
            this.code = code;
            this.resId = resId;
        }

        public String getCode() {
            return code;
        }

        public int getResId() {
            return resId;
        }
    }

    /**
     * Arrays.asList gives a fixed-size list, and getSmileItems hands out this same list, so
     * callers cannot add or remove items.
     */
    private static final List<SmileItem> SMILES = Arrays.asList(
            new SmileItem("[微笑]", R.drawable.smiley_weixiao),
            new SmileItem("[大笑]", R.drawable.smiley_daxiao),
            new SmileItem("[哭]", R.drawable.smiley_ku),
            new SmileItem("[赞]", R.drawable.smiley_zan));

    public static List<SmileItem> getSmileItems() {
        return SMILES;
    }

    public static Spannable getSmiledText(Context context, CharSequence text) {
        // Copying into a builder keeps the input's spans; the search runs on its plain string,
        // whose indices match the builder's.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        String plain = builder.toString();
        for (SmileItem smile : SMILES) {
            // Each search restarts after the end of the previous match, so repeats are found
            // without overlap: in "[赞][赞]" the three-character code matches at 0 and then at 3,
            // giving spans 0–3 and 3–6.
            for (int at = plain.indexOf(smile.code); at >= 0; at = plain.indexOf(smile.code, at + smile.code.length())) {
                builder.setSpan(new ImageSpan(context, smile.resId), at, at + smile.code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
