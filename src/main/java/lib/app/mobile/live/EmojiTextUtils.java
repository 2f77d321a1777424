/*
 * Matches a message's whole text against a fixed list of four codes, each paired with a drawable.
 * A match needs exact equality, so surrounding spaces or extra text mean no match.
 * getEmojiSpannable covers the whole matching text with one ImageSpan and returns any other text
 * without spans.
 */
package lib.app.mobile.live;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.elnoren.mobile.R;

import java.util.Arrays;
import java.util.List;

/**
 * 直播的大表情：一条消息的全文正好是某个大表情的代码（如 "[/鼓掌]"）时，整条消息显示成它的图。
 */
public class EmojiTextUtils {

    public static class EmojiInfo {
        private final String code;
        private final int resId;

        public EmojiInfo(String code, int resId) {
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
     * Arrays.asList gives a fixed-size list, so callers of getEmojiInfos cannot add or remove
     * entries.
     */
    private static final List<EmojiInfo> EMOJIS = Arrays.asList(
            new EmojiInfo("[/鼓掌]", R.drawable.live_emoji_guzhang),
            new EmojiInfo("[/点赞]", R.drawable.live_emoji_dianzan),
            new EmojiInfo("[/比心]", R.drawable.live_emoji_bixin),
            new EmojiInfo("[/加油]", R.drawable.live_emoji_jiayou));

    public static List<EmojiInfo> getEmojiInfos() {
        return EMOJIS;
    }

    public static boolean isEmoji(String text) {
        return find(text) != null;
    }

    public static Spannable getEmojiSpannable(Context context, String text) {
        SpannableString span = new SpannableString(text);
        EmojiInfo emoji = find(text);
        if (emoji != null) {
            // The span runs from 0 to the text's length, so the image replaces every character;
            // for example, "[/鼓掌]" shows as a single picture.
            span.setSpan(new ImageSpan(context, emoji.getResId()), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    private static EmojiInfo find(String text) {
        for (EmojiInfo emoji : EMOJIS) {
            // Calling equals on the code means a null text finds no match instead of throwing.
            if (emoji.getCode().equals(text)) {
                return emoji;
            }
        }
        return null;
    }
}
