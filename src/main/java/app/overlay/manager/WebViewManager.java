package app.overlay.manager;

import android.app.Activity;

/**
 * The web page in overlay mode: the activity showing it while it is open, and the URL to reopen.
 */
public class WebViewManager {
    private static final WebViewManager INSTANCE = new WebViewManager();
    public Activity activity;
    public String url;

    public static WebViewManager getInstance() {
        return INSTANCE;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
