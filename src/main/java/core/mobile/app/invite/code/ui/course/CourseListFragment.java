/*
 * Shows a JavaScript-enabled WebView that loads the course URL from ApiUrls each time the view is
 * created; refresh reloads whatever page it shows.
 */
package core.mobile.app.invite.code.ui.course;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.core.mobile.ApiUrls;

/**
 * The course list page (the course market of the home page).
 */
public class CourseListFragment extends Fragment {
    public WebView webView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(ApiUrls.getCourseUrl());
        return webView;
    }

    /** Loads the list again. */
    public void refresh(boolean showLoading) {
        // The web view exists only after onCreateView, so a refresh before then does nothing;
        // reload repeats the current page, which may differ from the course URL.
        if (webView != null) {
            webView.reload();
        }
    }
}
