/*
 * Redirects to a web viewer for a subject. onCreate reads AppInfo from the intent's "args" bundle
 * and starts a DataLoader on the subject-info API URL, built from the account uid and the app's
 * aid and cata id. When the load finishes, the activity opens either the returned url or the app's
 * own url in a viewer, then finishes itself. getUseClientTool chooses the viewer class: 2 selects
 * WebAppCommonViewer, and any other value selects WebAppViewerActivity.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;

import lib.core.base.ui.BaseActivity;
import lib.core.base.ui.statusbar.StatusBarHelper;
import app.core.mobile.ApiUrls;
import common.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题跳转使用的Activity，重定向
 */
public class SubjectRedirectActivity extends BaseActivity {
    public final static int LOADER_ID = 0;

    public AppInfo appInfo;
    public View loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_redirect);
        StatusBarHelper.from(this)
                .setTranslucent(false);
        loadingView = findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Precondition: the intent carries an "args" bundle with an "appInfo" parcelable. A
        // missing bundle throws here, and a null appInfo fails in loadSubjectUrl.
        Bundle args = intent.getBundleExtra("args");
        appInfo = args.getParcelable("appInfo");
        loadSubjectUrl();
    }

    public void loadSubjectUrl() {
        // initLoader reuses an existing loader with the same id and ignores new args, so the old
        // one is destroyed first to force a fresh request.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString("apiUrl",
                ApiUrls.getSubjectInfoUrl(AccountManager.getInstance().getAccount().getUid(), appInfo.getAid(), appInfo.getCataId()));
        getSupportLoaderManager().initLoader(LOADER_ID, loaderArgs, new SubjectLoaderCallbacks());
    }

    /**
     * Used for a url returned by the API, shown with an empty title. Like openViewer, it finishes
     * this activity so the redirect screen doesn't stay in the back stack.
     */
    public void openUrl(String url) {
        int clientTool = appInfo.getUseClientTool();
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(clientTool);
        params.setUrl(url);
        params.setTitle("");
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = null;
        if (clientTool == 2) {
            intent = new Intent(this, WebAppCommonViewer.class);
        } else {
            intent = new Intent(this, WebAppViewerActivity.class);
        }

        intent.putExtra("webViewerParams", params);
        startActivity(intent);
        finish();
    }

    /**
     * Fallback path that opens the app's own url under the app's name.
     */
    public void openViewer() {
        int clientTool = appInfo.getUseClientTool();
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(clientTool);
        params.setUrl(appInfo.getUrl());
        params.setTitle(appInfo.getName());
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = null;
        if (clientTool == 2) {
            intent = new Intent(this, WebAppCommonViewer.class);
        } else {
            intent = new Intent(this, WebAppViewerActivity.class);
        }

        intent.putExtra("webViewerParams", params);
        startActivity(intent);
        finish();
    }

    public class SubjectLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Only LOADER_ID gets a loader; any other id returns null.
            if (id == LOADER_ID) {
                return new DataLoader(SubjectRedirectActivity.this, args);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroyed at once so this result is not delivered to the callbacks a second time.
            getSupportLoaderManager().destroyLoader(LOADER_ID);
            // Only result 1 with a non-empty data.url opens that address. An empty body, another
            // result code, unparsable JSON, no data object or an empty url all fall back to
            // openViewer with the app's own url.
            if(!StringUtils.isEmpty(result.getRawData())){
                try {
                    JSONObject jsonObject = new JSONObject(result.getRawData());
                    if(jsonObject.optInt("result") == 1){
                        JSONObject dataJson = jsonObject.optJSONObject("data");
                        String url = dataJson == null ? null : dataJson.optString("url");
                        if(!StringUtils.isEmpty(url)){
                            openUrl(url);
                        }else{
                            openViewer();
                        }
                    }else{
                        openViewer();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    openViewer();
                }
            }else{
                openViewer();
            }
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }
}
