/*
 * Exercises the messages a page sends to WebAppViewerActivity through its JavaScript bridge, and
 * the screens and dialogs they lead to. open() builds the viewer on URL and keeps its controller
 * and the fragment's WebView. page() calls WebClient.send on a separate thread, as the page would,
 * idles the main looper and returns the last script evaluated in the WebView. Answers to the page
 * are window.onClientMessage calls naming the message. Started screens are read through next() and
 * built by hand, and their results are fed back with receiveResult.
 */
package com.elnoren.mobile.webapp.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import com.elnoren.mobile.login.RefreshDataEvent;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ui.PersonAttentionActivity;
import com.elnoren.study.contacts.ui.SystemContactsActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import app.resource.flower.PetalSubDialog;
import app.resource.flower.PetalUserDialog;
import standin.SignInActivity;
import study.contacts.ui.ContactsDeptListActivity;
import study.contacts.ui.ContactsListActivity;
import study.contacts.ui.DeptContactsActivity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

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
import standin.ContactRoutes;
import standin.CourseRoutes;
import standin.GroupRoutes;
import standin.NoteRoutes;
import standin.StandInRule;
import standin.UserRoutes;
import standin.WebRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    /**
     * Loaded by open() and expected back when the float ball reopens the page.
     */
    static final String URL = "https://learn.portal.example/course.html";
    @Rule
    public StandInRule standIn = new StandInRule();
    /**
     * Set only by open(); next() and the lifecycle steps use it, so a test must call open() before
     * them.
     */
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
        // Calling send on a new thread and joining it keeps the call off the main thread, so
        // anything it posts there runs only when js() idles the looper.
        Thread thread = new Thread(() -> bridge.send(name, json));
        thread.start();
        thread.join();
        return js();
    }

    String js() {
        // Idling first lets answers posted to the main looper reach the WebView before the last
        // script is read; the result is null when nothing has been evaluated.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    Intent next() {
        return shadowOf(viewer.get()).getNextStartedActivity();
    }

    @Test
    public void downloadedChaptersReachThePageAndUnknownNamesAreIgnored() throws Exception {
        StandInRule.signIn("7", "70", "Li");
        // Of the five rows only 3 and 4 match: 6 has download_status 1, 8 belongs to puid 71, and
        // 9 to course 6.
        AppDatabaseHelper.getInstance(app).getWritableDatabase().execSQL("INSERT INTO chapter (id, puid, course_id, name, download_status)"
                + " VALUES (3,'70',5,'a',2), (4,'70',5,'b',2), (6,'70',5,'c',1), (8,'71',5,'d',2), (9,'70',6,'e',2)");
        open();
        assertNull(page("CLIENT_NO_SUCH_THING", "{}"));
        // The answer passes the JSON as an escaped string argument after the message name.
        assertEquals("window.onClientMessage && window.onClientMessage(\"CLIENT_CLASSICAL_COURSE_DOWNLOADED\",\"{\\\"chapterId\\\":[3,4]}\")",
                page("CLIENT_CLASSICAL_COURSE_DOWNLOADED", "{\"courseId\":5}"));
    }

    void createCourse(String name) throws Exception {
        // Asks through the bridge for course creation, builds the started CreateCourseActivity,
        // submits the name and waits until a script handed to the page contains it.
        page("CLIENT_CREATE_COURSE", "{}");
        CreateCourseActivity create = Robolectric.buildActivity(CreateCourseActivity.class, next()).setup().get();
        create.nameEdit.setText(name);
        create.findViewById(R.id.btn_create_course).performClick();
        // String.valueOf turns a null, before any script has run, into text so contains can be
        // called.
        StandInRule.await(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains(name));
    }

    @Test
    public void eachCreatedCourseIsSentToThePage() throws Exception {
        StandInRule.signIn("7", "70", "Li");
        open();
        createCourse("Physics");
        assertTrue(js().contains("\"CLIENT_CREATE_COURSE\""));
        // The second creation must reach the page too, which createCourse waits for; the server
        // keeps folder id 0 on the first course.
        createCourse("Chemistry");
        assertEquals("0", standIn.server.area(CourseRoutes.class).courses.get(0).get("folderId"));
    }

    @Test
    public void teachPlanIsEditedAndSavedBackToThePage() throws Exception {
        StandInRule.signIn("7", "70", "Li");
        open();
        // Without teachPlanId no note screen is started.
        page("CLIENT_OPEN_TEACH_PLAN", "{\"courseId\":\"5\",\"title\":\"Plan\"}");
        assertNull(next());

        // With an id the note opens in MODE_TEACH_PLAN titled from the message; its save result is
        // delivered back to the viewer by hand, and the page then receives the content and the
        // plan id.
        page("CLIENT_OPEN_TEACH_PLAN", "{\"courseId\":\"5\",\"teachPlanId\":\"p1\",\"title\":\"Plan\",\"tools\":[1,3]}");
        Intent started = next();
        ShowNoteActivity note = Robolectric.buildActivity(ShowNoteActivity.class, started).setup().get();
        assertEquals(NoteConstants.MODE_TEACH_PLAN, note.mode);
        assertEquals("Plan", note.titleView.getText().toString());
        note.contentEdit.setText("Newton");
        note.findViewById(R.id.btn_note_save).performClick();
        shadowOf(viewer.get()).receiveResult(started, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        String js = js();
        assertTrue(js, js.contains("\"CLIENT_WEB_EXTRAINFO\"") && js.contains("Newton") && js.contains("p1"));
        // The saved note is kept and uploaded.
        StandInRule.await(() -> standIn.server.area(NoteRoutes.class).notes.size() == 1);
    }

    @Test
    public void courseDownloadNeedsStorage() throws Exception {
        open();
        // With both storage permissions granted, type 0 opens RkSelectDownloadActivity with
        // courseId and share, and type 1 opens RkOffLineDownloadActivity.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        page("CLIENT_DOWNLOAD_CLASSICAL_COURSE", "{\"courseId\":5,\"type\":0,\"share\":\"s\"}");
        Intent started = next();
        assertEquals(RkSelectDownloadActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(5, started.getIntExtra("courseId", 0));
        assertEquals("s", started.getStringExtra("share"));
        page("CLIENT_DOWNLOAD_CLASSICAL_COURSE", "{\"courseId\":5,\"type\":1}");
        assertEquals(RkOffLineDownloadActivity.class.getName(), next().getComponent().getClassName());

        // Denying read access makes the viewer request it; answering that request with a denial
        // shows the storage-failed toast.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        page("CLIENT_DOWNLOAD_CLASSICAL_COURSE", "{\"courseId\":5,\"type\":0}");
        ShadowActivity.PermissionsRequest request = shadowOf(viewer.get()).getLastRequestedPermission();
        viewer.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.public_permission_external_storage_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void safeFilterUnlockIsKeptAndClosesThePage() throws Exception {
        open();
        // Status 1 stores KEY_VERIFIED as true and finishes the viewer.
        page("CLIENT_UNLOCK_SAFE_FILTER", "{\"status\":1}");
        assertTrue(PrefUtils.get(app, VerificationHelper.KEY_VERIFIED, false));
        assertTrue(viewer.get().isFinishing());
    }

    @Test
    public void overlayEventFollowsThePage() throws Exception {
        open();
        // eventType 1 ties WebViewManager to this activity with an empty url; after the viewer is
        // destroyed and the looper idles, the activity is dropped and the page's webUrl is kept.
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
        // showBall 1 takes effect when the page closes; overlay drawing is allowed before the
        // destroy so the ball can appear.
        page("CLIENT_SHOW_FLOAT_BALL", "{\"showBall\":1,\"ballType\":2}");
        ShadowSettings.setCanDrawOverlays(true);
        viewer.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        ReadSubjectFloatView ball = FloatBallManager.getInstance().floatView;
        assertTrue(ball.isRootVisible());
        // Tapping the ball starts a viewer from the application on URL again and hides the ball.
        ball.getOnClickListener().onTap();
        WebViewerParams params = shadowOf(app).getNextStartedActivity().getParcelableExtra("webViewerParams");
        assertEquals(URL, params.getUrl());
        assertFalse(ball.isRootVisible());
    }

    @Test
    public void webSocketControl() throws Exception {
        StandInRule.signIn("7", "70", "Li");
        open();
        // socketControl 0 connects to the cast socket address, and 1 to the url in the message;
        // each address is awaited until the server has counted one request.
        page("CLIENT_OPEN_WEBSOCKET", "{\"socketControl\":0}");
        StandInRule.await(() -> standIn.server.count("cast.portal.example/socket") == 1);
        page("CLIENT_OPEN_WEBSOCKET", "{\"socketControl\":1,\"url\":\"wss://live.portal.example/ws\"}");
        StandInRule.await(() -> standIn.server.count("live.portal.example/ws") == 1);
    }

    SubjectRedirectActivity redirect(String aid, int useClientTool) throws Exception {
        // Builds AppInfo with the given aid and useClientTool, starts SubjectRedirectActivity with
        // it under args/appInfo, and waits until the activity finishes after choosing where to go.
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
        // With useClientTool 2 and a subject url on the server, exactly one screen starts: a
        // WebAppCommonViewer that loads the subject url.
        standIn.server.area(WebRoutes.class).setSubjectUrl("a1", "https://apps.portal.example/subject/a1.html");
        SubjectRedirectActivity activity = redirect("a1", 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNull(shadowOf(activity).getNextStartedActivity());
        WebAppCommonViewer common = Robolectric.buildActivity(WebAppCommonViewer.class, started).setup().get();
        WebAppViewerFragment fragment = (WebAppViewerFragment) common.getSupportFragmentManager().findFragmentById(R.id.web_viewer_container);
        assertEquals("https://apps.portal.example/subject/a1.html", shadowOf(fragment.webView).getLastLoadedUrl());

        // With useClientTool 0 a WebAppViewerActivity opens on the app's own url instead.
        started = shadowOf(redirect("a2", 0)).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://apps.portal.example/app.html", ((WebViewerParams) started.getParcelableExtra("webViewerParams")).getUrl());
    }

    @Test
    public void subjectWithoutDataOpensTheAppsOwnUrl() throws Exception {
        // A null subject url falls back to the app's own url.
        standIn.server.area(WebRoutes.class).setSubjectUrl("a3", null);
        Intent started = shadowOf(redirect("a3", 0)).getNextStartedActivity();
        assertEquals("https://apps.portal.example/app.html", ((WebViewerParams) started.getParcelableExtra("webViewerParams")).getUrl());
    }

    @Test
    public void longPressOnTheExpandedBallKeepsOneOverlay() throws Exception {
        ReadSubjectFloatView ball = new ReadSubjectFloatView(app);
        ball.attachToWindow();
        // After the second long press the overlay added by the first must be detached, so only one
        // stays attached.
        ball.dragListener.onLongPress(null);
        android.view.View first = ball.overlayLayout;
        ball.dragListener.onLongPress(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isAttachedToWindow());
    }

    /**
     * Holds the last RefreshDataEvent received by onEvent while this test is registered on
     * EventBus.
     */
    RefreshDataEvent event;

    @Subscribe
    public void onEvent(RefreshDataEvent e) {
        event = e;
    }

    @Test
    public void userInfoAndCertifyStatus() throws Exception {
        StandInRule.signIn("7", "70", "Li");
        open();
        // For accountKey main the page gets the signed-in user's name and puid, escaped inside the
        // JSON argument.
        String js = page("CLIENT_GET_USERINFO", "{\"accountKey\":\"main\"}");
        assertTrue(js, js.contains("\"CLIENT_GET_USERINFO\"") && js.contains("\\\"uname\\\":\\\"Li\\\"") && js.contains("\\\"puid\\\":\\\"70\\\""));
        // A user with no name gets an empty uname, not null.
        StandInRule.signIn("8", "80", null);
        js = page("CLIENT_GET_USERINFO", "{\"accountKey\":\"main\"}");
        assertTrue(js, js.contains("\\\"uname\\\":\\\"\\\"") && js.contains("\\\"puid\\\":\\\"80\\\""));
        EventBus.getDefault().register(this);
        page("CLIENT_REFRESH_CERTIFY_STATUS", "{\"certifyStatus\":1}");
        assertEquals(1, AccountManager.getInstance().getAccount().getIsCertify());
        assertEquals(1, event.certifyStatus);
        // An empty payload still posts a RefreshDataEvent, here with certify status 2.
        page("CLIENT_REFRESH_CERTIFY_STATUS", "");
        EventBus.getDefault().unregister(this);
        assertEquals(2, event.certifyStatus);
    }

    /**
     * Answers any contacts query with fixed rows: the email URI gets one row for contact id 2, and
     * every other URI gets Ann and Bob, only Bob with a photo. MatrixCursor rejects a row whose
     * length differs from the projection, so callers must ask for two email columns or four phone
     * columns.
     */
    public static class Phones extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
                cursor.addRow(new Object[]{"2", "bob@mail.example"});
                return cursor;
            }
            cursor.addRow(new Object[]{"Ann", "123", null, "1"});
            cursor.addRow(new Object[]{"Bob", "456", "content://photos/bob", "2"});
            return cursor;
        }

        /**
         * Only query is used here; the other members return fixed values.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contactScreensAndThePickedContactsReachThePage() throws Exception {
        // Registers Phones under the contacts authority, so the picker reads its rows.
        Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        open();
        page("CLIENT_OPEN_CONTACTS", "{}");
        Intent started = next();
        SystemContactsActivity picker = Robolectric.buildActivity(SystemContactsActivity.class, started).setup().get();
        // Row 1 is Bob, so the page must get his photo and email and nothing of Ann.
        picker.contactList.setItemChecked(1, true);
        picker.findViewById(R.id.btn_contacts_done).performClick();
        shadowOf(viewer.get()).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String js = js();
        assertTrue(js, js.contains("\"CLIENT_OPEN_CONTACTS\"") && js.contains("Bob") && js.contains("photos")
                && js.contains("bob@mail.example") && !js.contains("Ann"));
    }

    /** The rows of the list of the screen (or of the dialog's list view), once loaded. */
    String rows(ListView list) throws Exception {
        // Lists fill asynchronously, so the adapter is awaited; items are joined by their toString
        // with ';', so an empty list gives the empty string.
        StandInRule.await(() -> list.getAdapter() != null);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(list.getAdapter().getItem(i)).append(';');
        }
        return rows.toString();
    }

    String rows(Activity screen) throws Exception {
        // The contact, department and follow screens used here each keep their list under
        // R.id.lv_list.
        return rows((ListView) screen.findViewById(R.id.lv_list));
    }

    @Test
    public void contactListIsKeptUntilRefreshed() throws Exception {
        StandInRule.signIn("7", "70", "Li");
        ContactRoutes server = standIn.server.area(ContactRoutes.class);
        // The first showType 2 load fetches Ann. Bob is added afterwards, yet showType 1 and a
        // second showType 2 load without refresh still show only Ann; refresh true reloads and
        // brings in Bob.
        server.addContact("70", "Ann", "123");
        open();
        page("CLIENT_OPEN_CONTACTS", "{\"showType\":2}");
        assertEquals("Ann  123;", rows(Robolectric.buildActivity(ContactsListActivity.class, next()).setup().get()));
        server.addContact("70", "Bob", "456");
        page("CLIENT_OPEN_CONTACTS", "{\"showType\":1}");
        assertEquals("Ann  123;", rows(Robolectric.buildActivity(ContactsListActivity.class, next()).setup().get()));
        page("CLIENT_OPEN_CONTACTS", "{\"showType\":2,\"refresh\":true}");
        assertEquals("Ann  123;Bob  456;", rows(Robolectric.buildActivity(ContactsListActivity.class, next()).setup().get()));
    }

    @Test
    public void unitDepartmentsAndTheirMembers() throws Exception {
        Account me = StandInRule.signIn("7", "70", "Li");
        // Unit 5 is set on the account, which is then signed in again, so the departments of unit
        // 5 are listed and Law of unit 6 is not.
        me.setWfwfid(5);
        AccountManager.getInstance().signIn(me);
        ContactRoutes server = standIn.server.area(ContactRoutes.class);
        server.addDept("5", "d1", "Physics");
        server.addDept("5", "d2", "Chemistry");
        server.addDept("6", "d3", "Law");
        server.addDeptMember("d1", "Ann", "123");
        open();
        page("CLIENT_OPEN_CONTACTS", "{\"showType\":3}");
        ContactsDeptListActivity depts = Robolectric.buildActivity(ContactsDeptListActivity.class, next()).setup().get();
        assertEquals("Physics;Chemistry;", rows(depts));
        // Filtering on Ph leaves Physics; clicking it opens its members, titled with the
        // department name.
        depts.searchEdit.setText("Ph");
        StandInRule.await(() -> depts.listView.getAdapter().getCount() == 1);
        shadowOf(depts.listView).performItemClick(0);
        DeptContactsActivity members = Robolectric.buildActivity(DeptContactsActivity.class, shadowOf(depts).getNextStartedActivity()).setup().get();
        assertEquals("Physics", members.titleView.getText().toString());
        assertEquals("Ann  123;", rows(members));
        // A page message can open a department directly; d2 has no members, so its list is empty.
        page("CLIENT_OPEN_CONTACTSDEPARTMENT", "{\"id\":\"d2\",\"name\":\"Chemistry\"}");
        assertEquals("", rows(Robolectric.buildActivity(DeptContactsActivity.class, next()).setup().get()));
    }

    @Test
    public void userScreens() throws Exception {
        standIn.server.area(UserRoutes.class).addUser("11", "101", "Zhang");
        standIn.server.area(UserRoutes.class).follow("71", "101");
        open();
        // Before anyone is signed in, the request starts nothing.
        page("CLIENT_OPEN_USERINFO", "{\"passportID\":\"71\"}");
        assertNull(next());
        StandInRule.signIn("7", "70", "Li");
        // Empty passport and user ids give an error toast and no screen.
        page("CLIENT_OPEN_USERINFO", "{\"passportID\":\"\",\"UserID\":\"\"}");
        assertEquals("puid和uid不能同时为空", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        // Source zhuanti opens the profile with showUnit 1.
        page("CLIENT_OPEN_USERINFO", "{\"passportID\":\"71\",\"source\":\"zhuanti\"}");
        LoginInfoActivity info = Robolectric.buildActivity(LoginInfoActivity.class, next()).setup().get();
        assertEquals("71", info.puid);
        assertEquals(1, info.showUnit);
        page("CLIENT_OPEN_ABOUTUSER", "{\"puid\":72}");
        assertEquals("72", next().getStringExtra("puid"));
        // The follows of 71, Zhang alone, are listed under the given realname; for the signed-in
        // 70 the list is empty.
        page("CLIENT_OPEN_ABOUTUSER_FOCUSON", "{\"puid\":71,\"realname\":\"Wang\",\"sex\":1}");
        PersonAttentionActivity focus = Robolectric.buildActivity(PersonAttentionActivity.class, next()).setup().get();
        assertEquals("Wang的关注", focus.titleView.getText().toString());
        assertEquals("Zhang;", rows(focus));
        page("CLIENT_OPEN_ABOUTUSER_FOCUSON", "{\"puid\":70}");
        assertEquals("", rows(Robolectric.buildActivity(PersonAttentionActivity.class, next()).setup().get()));

        // Read time opens only for the signed-in user's own puid, on a statistics page of URL's
        // host with useClientTool 1.
        page("CLIENT_OPEN_ABOUTUSER_READTIME", "{\"puid\":71}");
        assertNull(next());
        page("CLIENT_OPEN_ABOUTUSER_READTIME", "{\"puid\":70}");
        WebAppViewerActivity readTime = Robolectric.buildActivity(WebAppViewerActivity.class, next()).setup().get();
        WebAppViewerFragment fragment = (WebAppViewerFragment) readTime.getSupportFragmentManager().findFragmentById(R.id.web_viewer_container);
        assertEquals("https://learn.portal.example/statistics/readTime?puid=70", shadowOf(fragment.webView).getLastLoadedUrl());
        assertEquals(1, fragment.webViewerParams.getUseClientTool());
    }

    @Test
    public void petalsAndUsageLog() throws Exception {
        open();
        // With no user signed in, a petal request starts SignInActivity from the application.
        page("CLIENT_SHOW_PETAL", "{\"type\":1,\"petalInfo\":{}}");
        assertEquals(SignInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        StandInRule.signIn("7", "70", "Li");
        // Type 1 shows PetalUserDialog with the name, friend mark and three counts; type 2 shows
        // PetalSubDialog, where counts not sent read 0 and subCount is added on its own line.
        page("CLIENT_SHOW_PETAL", "{\"type\":1,\"petalInfo\":{\"puid\":71,\"userInfo\":{\"uid\":8,\"name\":\"Wang\",\"isFriend\":1},"
                + "\"count\":{\"praiseCount\":3,\"topicCount\":4,\"readCount\":5}}}");
        PetalUserDialog user = (PetalUserDialog) ShadowDialog.getLatestDialog();
        assertEquals("Wang（好友）\n获赞 3，话题 4，阅读 5", user.contentView.getText().toString());
        page("CLIENT_SHOW_PETAL", "{\"type\":2,\"petalInfo\":{\"title\":\"Optics\",\"count\":{\"subCount\":6,\"readCount\":9}}}");
        assertEquals("Optics\n获赞 0，话题 0，阅读 9\n订阅 6", ((PetalSubDialog) ShadowDialog.getLatestDialog()).contentView.getText().toString());

        // The usage log for the user's own puid gets the self title; for 71 with sex 0 it gets the
        // other title, and its list holds the dynamic added on the server.
        page("CLIENT_OPEN_ABOUTUSER_USAGELOG", "{\"puid\":70}");
        assertEquals("我的动态", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        standIn.server.area(GroupRoutes.class).addDynamic("71", "Read Optics");
        page("CLIENT_OPEN_ABOUTUSER_USAGELOG", "{\"puid\":71,\"sex\":0}");
        assertEquals("她的动态", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ListView log = ShadowAlertDialog.getLatestAlertDialog().getListView();
        StandInRule.await(() -> log.getAdapter().getCount() == 1);
        assertEquals("Read Optics;", rows(log));
    }
}
