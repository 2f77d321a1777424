package common.util;

import android.util.Patterns;
import android.util.SparseIntArray;

import java.util.regex.Matcher;

/**
 * Finds the web addresses in a text.
 */
public class UrlUtils {

    /** Start to end of each web address in the text. */
    public static SparseIntArray findUrlRanges(String text) {
        SparseIntArray ranges = new SparseIntArray();
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            ranges.put(matcher.start(), matcher.end());
        }
        return ranges;
    }
}
