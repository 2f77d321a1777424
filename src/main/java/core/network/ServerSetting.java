package core.network;

import okhttp3.HttpUrl;

/**
 * The app.server setting: when the system property is set (e.g. http://127.0.0.1:8080), a URL whose
 * host ends in ".example" goes to that server, with the original host as the first path segment.
 */
public class ServerSetting {
    public static final String PROPERTY = "app.server";

    public static String resolve(String url) {
        String server = System.getProperty(PROPERTY);
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (server == null || server.isEmpty() || httpUrl == null || !httpUrl.host().endsWith(".example")) {
            return url;
        }
        String query = httpUrl.encodedQuery();
        return server + "/" + httpUrl.host() + httpUrl.encodedPath() + (query == null ? "" : "?" + query);
    }
}
