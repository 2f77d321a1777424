package com.elnoren.mobile.webapp.ui;

import android.content.Intent;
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
        args.putParcelable("webViewerParams", params);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webViewerParams = getArguments() == null ? null : (WebViewerParams) getArguments().getParcelable("webViewerParams");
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
        if (webClient != null) {
            webClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        webClient.destroy();
        super.onDestroyView();
    }
}
