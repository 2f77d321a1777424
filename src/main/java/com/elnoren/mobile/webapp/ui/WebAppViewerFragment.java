/*
 * Shows one web page in a WebView built in code, with JavaScript on and a plain WebViewClient so
 * that links load inside the view. The params come from the fragment arguments that newInstance
 * sets, and load() can swap them later. WebClient gets the fragment, the view and the params, and
 * it receives the activity results and the teardown. The home page helpers act only once the view
 * exists.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.ui.WebClient;

import core.mobile.app.webapp.widget.scroll.WebScrollListener;

/**
 * A WebView that loads the URL of its WebViewerParams, with the page's JS bridge (WebClient).
 */
public class WebAppViewerFragment extends Fragment {
    protected WebViewerParams webViewerParams;
    protected WebView webView;
    protected WebClient webClient;

    public static WebAppViewerFragment newInstance(WebViewerParams params) {
        WebAppViewerFragment fragment = new WebAppViewerFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so that a fragment rebuilt by the system after recreation gets the
        // same params in onCreateView.
        args.putParcelable("webViewerParams", params);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing arguments leave the params null; the WebView is still made but loads nothing.
        webViewerParams = getArguments() == null ? null : getArguments().getParcelable("webViewerParams");
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webClient = new WebClient(this, webView, webViewerParams);
        if (webViewerParams != null && webViewerParams.getUrl() != null) {
            webView.loadUrl(webViewerParams.getUrl());
        }
        return webView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach WebClient only once onCreateView has made it.
        if (webClient != null) {
            webClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        webClient.destroy();
        super.onDestroyView();
    }

    // ---- for the home page (HomeFragment) ----
    private WebScrollListener scrollListener;

    /** Loads the page again; the argument says why and is not used here. */
    public void refresh(int type) {
        if (webView != null) {
            webView.reload();
        }
    }

    public void scrollToTop() {
        scrollTo(0, 0);
    }

    public void scrollTo(int x, int y) {
        if (webView != null) {
            webView.scrollTo(x, y);
        }
    }

    /** Told of each scroll of the page (Android 6 and later); set once the view exists. */
    public void setOnScrollListener(WebScrollListener listener) {
        scrollListener = listener;
        // setOnScrollChangeListener exists on View only from API 23, so older versions store the
        // listener but never call it. A call made before onCreateView also only stores it.
        if (webView != null && Build.VERSION.SDK_INT >= 23) {
            webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    scrollListener.onScroll(webView);
                }
            });
        }
    }

    /** Shows the page of these params instead. */
    public void load(WebViewerParams params) {
        webViewerParams = params;
        // Updating the arguments too makes a recreated fragment show the new page rather than the
        // first one.
        getArguments().putParcelable("webViewerParams", params);
        if (webView != null && params.getUrl() != null) {
            webView.loadUrl(params.getUrl());
        }
    }
}
