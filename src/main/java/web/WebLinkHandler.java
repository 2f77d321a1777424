package web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Opens a link found in a text in the app's web viewer; a link without a scheme is taken as http.
 */
public class WebLinkHandler {

    public static void open(Context context, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url.contains("://") ? url : "http://" + url);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
