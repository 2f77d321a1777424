/*
 * addLinks runs three passes over the text in a fixed order, e-mail, then URL, then phone. Each
 * pass skips matches that overlap a span an earlier pass set, so where two kinds overlap, the
 * earlier kind wins.
 */
package common.util;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the e-mail addresses, web addresses (those the given pattern matches) and phone numbers of
 * a text clickable, in place. A part of the text that already has a clickable span keeps it.
 */
public class LinkUtils {
    /**
     * An optional plus, a digit, at least five digits or hyphens, and a final digit, so at least
     * seven characters: "555-1234" matches and "12-34" does not.
     */
    private static final Pattern PHONE = Pattern.compile("\\+?\\d[\\d-]{5,}\\d");

    public interface OnLinkClickListener {
        void onEmailClick(String email);

        void onUrlClick(String url);

        void onPhoneClick(String phone);
    }

    public static Spannable addLinks(Spannable text, OnLinkClickListener listener, String urlRegex) {
        link(text, Patterns.EMAIL_ADDRESS, 0, listener);
        // urlRegex is compiled on every call, and an invalid pattern throws
        // PatternSyntaxException.
        link(text, Pattern.compile(urlRegex), 1, listener);
        link(text, PHONE, 2, listener);
        return text;
    }

    private static void link(Spannable text, Pattern pattern, final int kind, final OnLinkClickListener listener) {
        Matcher matcher = pattern.matcher(text.toString());
        while (matcher.find()) {
            // Empty matches are skipped, since a span over no characters could not be clicked.
            if (matcher.end() == matcher.start()
                    || text.getSpans(matcher.start(), matcher.end(), ClickableSpan.class).length > 0) {
                continue;
            }
            final String link = matcher.group();
            // kind picks the listener method: 0 for e-mail, 1 for URL, any other value for phone.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (kind == 0) {
                        listener.onEmailClick(link);
                    } else if (kind == 1) {
                        listener.onUrlClick(link);
                    } else {
                        listener.onPhoneClick(link);
                    }
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
