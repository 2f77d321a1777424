/*
 * Splits a URL's query on '&' and cuts each pair at its first '='. Both sides are URL-decoded as
 * UTF-8 into an insertion-ordered map, and a repeated name collects all its values in order.
 */
package core.base.util;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The query parameters of a URL, decoded, each name with its values in order.
 */
public class UrlQueryUtils {

    public static Map<String, List<String>> getQueryParams(URL url) throws UnsupportedEncodingException {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (url.getQuery() == null) {
            return params;
        }
        for (String pair : url.getQuery().split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!params.containsKey(name)) {
                params.put(name, new ArrayList<String>());
            }
            // A pair with no '=' gets the value "", and "x=1=2" gives x the value "1=2"; for
            // example "a=1&b&a=2" gives {a:[1,2], b:[""]}.
            params.get(name).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }
}
