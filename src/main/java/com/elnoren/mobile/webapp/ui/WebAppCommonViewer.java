package com.elnoren.mobile.webapp.ui;

import lib.core.mobile.webapp.fragment.WebAppFragmentFactory;

/**
 * Web viewer activity reusing WebAppViewerActivity, but with the fragment WebAppFragmentFactory
 * builds from webViewerParams.
 */
public class WebAppCommonViewer extends WebAppViewerActivity {

    public String className = WebAppCommonViewer.class.getSimpleName();

    @Override
    public WebAppViewerFragment createFragment() {
        return WebAppFragmentFactory.create(webViewerParams);
    }
}
