/*
 * Hands out one shared Router whose Navigator turns a WebLink into a start of
 * WebAppViewerActivity. The link's URL is carried in a WebViewerParams extra under the key
 * "webViewerParams".
 */
package router.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.webkit.WebLink;

/**
 * Opens links in the app's own screens.
 */
public class Router {
    private static final Router INSTANCE = new Router();
    private final Navigator navigator = new Navigator();

    public static Router getInstance() {
        return INSTANCE;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public static class Navigator {
        /** Opens the link's URL in the web viewer. */
        public void open(Context context, WebLink link) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(link.getUrl());
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            // Starting an activity from a context that is not an Activity, such as the application
            // or a service, needs FLAG_ACTIVITY_NEW_TASK, because there is no current task to
            // place it in.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
