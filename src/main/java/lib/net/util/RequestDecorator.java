package lib.net.util;

import android.webkit.CookieManager;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * The app's header policy for Apache HttpClient requests.
 */
public class RequestDecorator {
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android) ElnorenMobile/1.0";

    /** Adds the standard headers: the user agent and gzip. */
    public static void apply(HttpRequestBase request) {
        request.setHeader("User-Agent", USER_AGENT);
        request.setHeader("Accept-Encoding", "gzip");
    }

    /** Stores the cookies a response sets under the URL that produced it. */
    public static void handleResponseHeaders(String url, HttpResponse response) {
        for (Header header : response.getHeaders("Set-Cookie")) {
            CookieManager.getInstance().setCookie(url, header.getValue());
        }
    }
}
