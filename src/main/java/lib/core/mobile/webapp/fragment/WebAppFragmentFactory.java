package lib.core.mobile.webapp.fragment;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

/**
 * Builds the web viewer's fragment for its params.
 */
public class WebAppFragmentFactory {

    public static WebAppViewerFragment create(WebViewerParams params) {
        return WebAppViewerFragment.newInstance(params);
    }
}
