/*
 * Hosts a WebAppViewerFragment for the page the intent describes. It prefers a whole
 * WebViewerParams and otherwise builds one from the url and useClientTool extras.
 */
package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;

/**
 * The app's web viewer: shows the page of the "webViewerParams" extra (or of the "url" and
 * "useClientTool" extras) in a WebAppViewerFragment.
 */
public class WebAppViewerActivity extends AppCompatActivity {
    protected WebViewerParams webViewerParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app_viewer);
        webViewerParams = getIntent().getParcelableExtra("webViewerParams");
        // The fallback path sets no title, so the title check below keeps the activity's default
        // title.
        if (webViewerParams == null) {
            webViewerParams = new WebViewerParams();
            webViewerParams.setUrl(getIntent().getStringExtra("url"));
            webViewerParams.setUseClientTool(getIntent().getIntExtra("useClientTool", 0));
        }
        if (webViewerParams.getTitle() != null) {
            setTitle(webViewerParams.getTitle());
        }
        // On recreation the fragment manager restores the earlier fragment, so adding one only on
        // the first create avoids a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.web_viewer_container, createFragment())
                    .commit();
        }
    }

    public WebAppViewerFragment createFragment() {
        return WebAppViewerFragment.newInstance(webViewerParams);
    }
}
