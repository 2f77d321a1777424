package core.client.config.host;

/**
 * Static host URLs of the app server.
 */
public class HostConfig {
    public static String baseUrl = "https://mobile.portal.example/";
    public static String COOKIE_URL = "https://portal.example/";
}
