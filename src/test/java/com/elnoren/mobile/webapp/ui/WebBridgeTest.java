package com.elnoren.mobile.webapp.ui;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.rklive.RkOffLineDownloadActivity;
import com.elnoren.mobile.rklive.RkSelectDownloadActivity;
import com.elnoren.mobile.study.course.VerificationHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.ui.WebClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.client.mobile.util.PrefUtils;
import app.common.json.JsonParser;
import app.note.NoteConstants;
import app.overlay.manager.WebViewManager;
import app.shared.mobile.dao.AppDatabaseHelper;
import floatball.FloatBallManager;
import standin.CourseRoutes;
import standin.StandInRule;
import standin.WebRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    static final String URL = "https://learn.portal.example/course.html";
    @Rule
    public StandInRule standIn = new StandInRule();
    ActivityController<WebAppViewerActivity> viewer;
    WebView webView;
    Application app = RuntimeEnvironment.getApplication();

    WebAppViewerActivity open() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(URL);
        viewer = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent(app, WebAppViewerActivity.class).putExtra("webViewerParams", params)).setup();
        webView = ((WebAppViewerFragment) viewer.get().getSupportFragmentManager().findFragmentById(R.id.web_viewer_container)).webView;
        return viewer.get();
    }

    /** The page calls the bridge (from the WebView's bridge thread); returns what the page was last handed. */
    String page(final String name, final String json) throws Exception {
        final WebClient bridge = (WebClient) shadowOf(webView).getJavascriptInterface(WebClient.JS_NAME);
        Thread thread = new Thread(() -> bridge.send(name, json));
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void downloadedChaptersReachThePageAndUnknownNamesAreIgnored() throws Exception {
        StandInRule.signIn("7", "70", "Li");
        AppDatabaseHelper.getInstance(app).getWritableDatabase().execSQL("INSERT INTO chapter (id, puid, course_id, name, download_status)"
                + " VALUES (3,'70',5,'a',2), (4,'70',5,'b',2), (6,'70',5,'c',1), (8,'71',5,'d',2), (9,'70',6,'e',2)");
        open();
        assertNull(page("CLIENT_NO_SUCH_THING", "{}"));
        assertEquals("window.onClientMessage && window.onClientMessage(\"CLIENT_CLASSICAL_COURSE_DOWNLOADED\",\"{\\\"chapterId\\\":[3,4]}\")",
                page("CLIENT_CLASSICAL_COURSE_DOWNLOADED", "{\"courseId\":5}"));
    }

    @Test
    public void createdCourseIsSentToThePage() throws Exception {
        StandInRule.signIn("7", "70", "Li");
        open();
        page("CLIENT_CREATE_COURSE", "{}");
        Intent started = shadowOf(viewer.get()).getNextStartedActivity();
        CreateCourseActivity create = Robolectric.buildActivity(CreateCourseActivity.class, started).setup().get();
        create.nameEdit.setText("Physics");
        create.findViewById(R.id.btn_create_course).performClick();
        StandInRule.await(() -> shadowOf(webView).getLastEvaluatedJavascript() != null);
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"CLIENT_CREATE_COURSE\"") && js.contains("Physics"));
        assertEquals("0", standIn.server.area(CourseRoutes.class).courses.get(0).get("folderId"));
    }

    @Test
    public void teachPlanIsEditedAndSavedBackToThePage() throws Exception {
        open();
        page("CLIENT_OPEN_TEACH_PLAN", "{\"courseId\":\"5\",\"title\":\"Plan\"}");
        assertNull(shadowOf(viewer.get()).getNextStartedActivity());

        page("CLIENT_OPEN_TEACH_PLAN", "{\"courseId\":\"5\",\"teachPlanId\":\"p1\",\"title\":\"Plan\",\"tools\":[1,3]}");
        Intent started = shadowOf(viewer.get()).getNextStartedActivity();
        ShowNoteActivity note = Robolectric.buildActivity(ShowNoteActivity.class, started).setup().get();
        assertEquals(NoteConstants.MODE_TEACH_PLAN, note.mode);
        assertEquals("Plan", note.titleView.getText().toString());
        note.contentEdit.setText("Newton");
        note.findViewById(R.id.btn_note_save).performClick();
        shadowOf(viewer.get()).receiveResult(started, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        String js = page("CLIENT_NONE", null);
        assertTrue(js, js.contains("\"CLIENT_WEB_EXTRAINFO\"") && js.contains("Newton") && js.contains("p1"));
    }

    @Test
    public void courseDownloadNeedsStorage() throws Exception {
        open();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        page("CLIENT_DOWNLOAD_CLASSICAL_COURSE", "{\"courseId\":5,\"type\":0,\"share\":\"s\"}");
        Intent started = shadowOf(viewer.get()).getNextStartedActivity();
        assertEquals(RkSelectDownloadActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(5, started.getIntExtra("courseId", 0));
        assertEquals("s", started.getStringExtra("share"));
        page("CLIENT_DOWNLOAD_CLASSICAL_COURSE", "{\"courseId\":5,\"type\":1}");
        assertEquals(RkOffLineDownloadActivity.class.getName(), shadowOf(viewer.get()).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        page("CLIENT_DOWNLOAD_CLASSICAL_COURSE", "{\"courseId\":5,\"type\":0}");
        ShadowActivity.PermissionsRequest request = shadowOf(viewer.get()).getLastRequestedPermission();
        viewer.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.public_permission_external_storage_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void safeFilterUnlockIsKeptAndClosesThePage() throws Exception {
        open();
        page("CLIENT_UNLOCK_SAFE_FILTER", "{\"status\":1}");
        assertTrue(PrefUtils.get(app, VerificationHelper.KEY_VERIFIED, false));
        assertTrue(viewer.get().isFinishing());
    }

    @Test
    public void overlayEventFollowsThePage() throws Exception {
        open();
        page("CLIENT_CHANGE_OVERLAY_EVENT", "{\"eventType\":1,\"webUrl\":\"https://learn.portal.example/p\"}");
        assertEquals(viewer.get(), WebViewManager.getInstance().activity);
        assertEquals("", WebViewManager.getInstance().url);
        viewer.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(WebViewManager.getInstance().activity);
        assertEquals("https://learn.portal.example/p", WebViewManager.getInstance().url);
    }

    @Test
    public void floatBallShowsWhenThePageClosesAndReopensIt() throws Exception {
        open();
        page("CLIENT_SHOW_FLOAT_BALL", "{\"showBall\":1,\"ballType\":2}");
        ShadowSettings.setCanDrawOverlays(true);
        viewer.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        ReadSubjectFloatView ball = FloatBallManager.getInstance().floatView;
        assertTrue(ball.isRootVisible());
        ball.getOnClickListener().onTap();
        WebViewerParams params = shadowOf(app).getNextStartedActivity().getParcelableExtra("webViewerParams");
        assertEquals(URL, params.getUrl());
        assertFalse(ball.isRootVisible());
    }

    @Test
    public void webSocketControl() throws Exception {
        StandInRule.signIn("7", "70", "Li");
        open();
        page("CLIENT_OPEN_WEBSOCKET", "{\"socketControl\":0}");
        StandInRule.await(() -> standIn.server.count("cast.portal.example/socket") == 1);
        page("CLIENT_OPEN_WEBSOCKET", "{\"socketControl\":1,\"url\":\"wss://live.portal.example/ws\"}");
        StandInRule.await(() -> standIn.server.count("live.portal.example/ws") == 1);
    }

    SubjectRedirectActivity redirect(String aid, int useClientTool) throws Exception {
        AppInfo info = JsonParser.getInstance().fromJson("{\"aid\":\"" + aid + "\",\"cataId\":\"c\",\"name\":\"S\",\"url\":\"https://apps.portal.example/app.html\",\"useClientTool\":" + useClientTool + "}", AppInfo.class);
        android.os.Bundle args = new android.os.Bundle();
        args.putParcelable("appInfo", info);
        SubjectRedirectActivity activity = Robolectric.buildActivity(SubjectRedirectActivity.class,
                new Intent(app, SubjectRedirectActivity.class).putExtra("args", args)).setup().get();
        StandInRule.await(activity::isFinishing);
        return activity;
    }

    @Test
    public void subjectOpensOneViewerOnItsUrl() throws Exception {
        standIn.server.area(WebRoutes.class).setSubjectUrl("a1", "https://apps.portal.example/subject/a1.html");
        SubjectRedirectActivity activity = redirect("a1", 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNull(shadowOf(activity).getNextStartedActivity());
        WebAppCommonViewer common = Robolectric.buildActivity(WebAppCommonViewer.class, started).setup().get();
        WebAppViewerFragment fragment = (WebAppViewerFragment) common.getSupportFragmentManager().findFragmentById(R.id.web_viewer_container);
        assertEquals("https://apps.portal.example/subject/a1.html", shadowOf(fragment.webView).getLastLoadedUrl());

        started = shadowOf(redirect("a2", 0)).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://apps.portal.example/app.html", ((WebViewerParams) started.getParcelableExtra("webViewerParams")).getUrl());
    }
}
