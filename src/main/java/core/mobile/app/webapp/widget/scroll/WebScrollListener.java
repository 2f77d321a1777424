package core.mobile.app.webapp.widget.scroll;

import android.webkit.WebView;

/**
 * Told when a web page scrolls.
 */
public interface WebScrollListener {
    void onScroll(WebView view);
}
