/*
 * Shows a JavaScript-enabled WebView that loads the URL of the "vrUrl" argument each time the view
 * is created.
 */
package core.mobile.app.vr;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The VR home page: the page of the "vrUrl" argument.
 */
public class VrFragment extends Fragment {
    public WebView webView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Arguments must be set before the view is created; a rebuilt view loads the page again
        // from the start.
        webView.loadUrl(getArguments().getString("vrUrl"));
        return webView;
    }
}
