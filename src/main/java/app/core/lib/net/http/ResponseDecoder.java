package app.core.lib.net.http;

import android.os.Bundle;

import com.android.common.utils.HttpUtils;

import java.util.Map;

/**
 * Blocking HTTP requests with the session cookies, returning the body (null on failure). Call
 * them off the main thread.
 */
public class ResponseDecoder {

    public static String decode(String url) {
        return HttpUtils.httpGet(url, true);
    }

    /** A form POST of the params; null values are sent as empty fields. */
    public static String post(String url, Map<String, String> params) {
        Bundle form = new Bundle();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.putString(param.getKey(), param.getValue());
        }
        return HttpUtils.httpPost(url, form);
    }
}
