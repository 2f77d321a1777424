/*
 * Drives the home tab of MainTabActivity under Robolectric, against units registered on the
 * StandInRule server. It checks which page, title, colour and toolbar actions appear for each
 * sign-in state and bound unit. Most tests sign a user in, bind that user to a unit through
 * routes, build the activity with home(), then poll with StandInRule.await until the
 * HomeFragment's flipper and web view reach the expected state. The activity and the static
 * AppConfig home settings are reset after each test. The last two tests call HomeRepository
 * directly to check how failures and session-bound replies are delivered.
 */
package e.g.u.home;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.elnoren.library.network.ServerException;
import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.PrivacyPolicyHelper;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.loader.ObjectData;
import com.elnoren.study.account.AccountManager;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.client.mobile.util.PrefUtils;
import app.core.mobile.ApiUrls;
import app.core.base.net.ApiResponse;
import app.platform.library.network.callback.ResponseCallback;
import core.base.AppConfig;
import core.mobile.app.group.market.GroupMarketFragment;
import core.mobile.app.main.BackTopManager;
import core.mobile.app.main.event.HomepageRefreshEvent;
import core.mobile.scan.ScanHelper;
import home.recommend.HomeRepository;
import lib.net.util.HashUtils;
import standin.HomeRoutes;
import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * The customizecolor query value is what the home page turns into the toolbar and root colour;
     * a unit whose URL has none, like PLAIN, gets 0xFFFFFF appended when loaded.
     */
    private static final String SCHOOL = "https://school.portal.example/home?customizecolor=0x3a7bd5";
    private static final String PLAIN = "https://plain.portal.example/home";

    /**
     * Its server field supplies the routes area used below, and its static helpers sign users in
     * and poll conditions.
     */
    @Rule
    public StandInRule standIn = new StandInRule();
    private HomeRoutes routes;
    /**
     * Set only by home(), so close() can tell whether an activity was built in this test.
     */
    private ActivityController<MainTabActivity> controller;

    @Before
    public void units() throws Exception {
        // Each unit takes a code, a number, a display name and a home URL. The number is what the
        // account reports as its wfwfid once bound, so S1 yields 31430.
        routes = standIn.server.area(HomeRoutes.class);
        routes.addUnit("S1", 31430, "示范学校", SCHOOL);
        routes.addUnit("P1", 200, "普通单位", PLAIN);
        String group = "https://group.portal.example/market";
        // The config is signed by hashing the salt string followed by the bare URL, before the
        // fragment is appended. It is then URL-encoded so the JSON's quotes and braces survive
        // inside the #config= fragment.
        String config = "{\"model\":\"group\",\"enc\":\"" + HashUtils.hash("<URL_SIGN_SALT>" + group) + "\"}";
        routes.addUnit("G1", 300, "小组单位", group + "#config=" + URLEncoder.encode(config, "UTF-8"));
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // These are static, so without the reset a test that forces the teacher home would change
        // the page every later test sees.
        AppConfig.forceDefaultHome = false;
        AppConfig.defaultHomeUrl = null;
    }

    private HomeFragment home() {
        // Marked before the activity is built, so setup runs with the policy already accepted.
        PrivacyPolicyHelper.setAccepted(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        // The fragment is looked up in the tab content container. The cast holds only while the
        // home tab is the one shown after setup.
        return (HomeFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.main_tab_content);
    }

    private static WebView web(HomeFragment home) {
        // Null until the inner web fragment has created its view, which is why awaitPage checks
        // for null first.
        return (WebView) home.webFragment.getView();
    }

    private static void awaitPage(final HomeFragment home, final String url) throws Exception {
        StandInRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three must hold at once: the view exists, the last load is exactly this URL
                // including its query, and the flipper shows child 0, the web page.
                return web(home) != null && url.equals(shadowOf(web(home)).getLastLoadedUrl()) && home.viewFlipper.getDisplayedChild() == 0;
            }
        });
    }

    @Test
    public void showsTheActiveCodesPageWithItsTitleAndColour() throws Exception {
        StandInRule.signIn("7", "77", "张三");
        routes.bind("77", "S1");
        HomeFragment home = home();
        awaitPage(home, SCHOOL);
        assertEquals("示范学校", home.toolbar.getTitleView().getText().toString());
        // The URL's 0x3a7bd5 is applied with full alpha, giving 0xFF3A7BD5 on both the toolbar and
        // the activity root.
        assertEquals(0xFF3A7BD5, ((ColorDrawable) home.toolbar.getBackground()).getColor());
        assertEquals(0xFF3A7BD5, ((ColorDrawable) controller.get().findViewById(R.id.main_tab_root).getBackground()).getColor());
        // Binding to S1 copies the unit's number 31430 into the signed-in account.
        assertEquals(31430, AccountManager.getInstance().getAccount().getWfwfid());
    }

    @Test
    public void exclusiveModeShowsTheCoursePageForATeacherHome() throws Exception {
        String teacher = "https://teacher.portal.example/class";
        String config = "{\"model\":\"teacher\",\"enc\":\"" + HashUtils.hash("<URL_SIGN_SALT>" + teacher) + "\"}";
        AppConfig.defaultHomeUrl = teacher + "#config=" + URLEncoder.encode(config, "UTF-8");
        AppConfig.forceDefaultHome = true;
        StandInRule.signIn("7", "77", "张三");
        // With forceDefaultHome set, the configured URL is used instead of the user's bound unit.
        // Its "teacher" model makes the page load the course URL rather than the teacher URL
        // itself.
        awaitPage(home(), ApiUrls.getCourseUrl());
    }

    @Test
    public void signInAndOutRebuildTheHomePage() throws Exception {
        routes.bind("77", "S1");
        final HomeFragment home = home();
        StandInRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Nobody is signed in yet, so even with a binding the flipper settles on child 4,
                // the signed-out home.
                return home.viewFlipper.getDisplayedChild() == 4;
            }
        });
        assertEquals("首页", home.toolbar.getTitleView().getText().toString());
        assertEquals(View.GONE, home.toolbar.getLeftAction().getVisibility());

        StandInRule.signIn("7", "77", "张三");
        awaitPage(home, SCHOOL);
        assertEquals(View.VISIBLE, home.toolbar.getLeftAction().getVisibility());

        AccountManager.getInstance().signOut();
        // Asserted without waiting: sign-out switches back to child 4 before signOut returns.
        assertEquals(4, home.viewFlipper.getDisplayedChild());
        assertEquals("首页", home.toolbar.getTitleView().getText().toString());
    }

    @Test
    public void theHomeUrlIsCachedAndShownWithoutNetwork() throws Exception {
        routes.bind("77", "P1");
        final HomeFragment home = home();
        StandInRule.signIn("7", "77", "张三");
        // The loaded URL carries the default colour query because PLAIN has none.
        awaitPage(home, PLAIN + "?customizecolor=0xFFFFFF");
        StandInRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The cached value under "lhzy" is the bare unit URL, without the colour query
                // added for loading.
                return PLAIN.equals(PrefUtils.getString(home.getContext(), "lhzy", null));
            }
        });

        ConnectivityManager cm = (ConnectivityManager) home.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the refresh below must fall back
        // to the cached URL.
        shadowOf(cm).setActiveNetworkInfo(null);
        EventBus.getDefault().post(new HomepageRefreshEvent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Offline, the cached bare URL is loaded as is, with no colour query added.
        assertEquals(PLAIN, shadowOf(web(home)).getLastLoadedUrl());
    }

    @Test
    public void toolbarActionsOpenWhatTheyName() throws Exception {
        StandInRule.signIn("7", "77", "张三");
        routes.bind("77", "S1");
        HomeFragment home = home();
        awaitPage(home, SCHOOL);
        MainTabActivity activity = controller.get();

        home.toolbar.getLeftAction().performClick();
        Intent recent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecentRecordActivity.class.getName(), recent.getComponent().getClassName());
        // The recent-records screen is opened with type 1; 0 here would mean the extra is missing.
        assertEquals(1, recent.getIntExtra("type", 0));

        choose(home, "扫一扫");
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScanHelper.ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(MobclickAgent.events.contains("scanner"));
        shadowOf(activity).clearNextStartedActivities();
        // A cancelled scan must start nothing; an OK result with a "result" extra opens that text
        // as a URL in the web viewer.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", PLAIN));
        Intent scanned = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), scanned.getComponent().getClassName());
        assertEquals(PLAIN, ((WebViewerParams) scanned.getParcelableExtra("webViewerParams")).getUrl());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1)); // past the double-tap guard
        home.toolbar.getTitleView().performClick();
        assertTrue(MobclickAgent.events.contains("home_iclist"));

        choose(home, "邀请码");
        Intent invite = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(InvitationCodeActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("home_update", invite.getStringExtra("fromWhere"));
    }

    private static void choose(HomeFragment home, String item) {
        home.toolbar.getRightAction2().performClick();
        // The menu is read back from Robolectric's latest popup, so the click above must have
        // shown it.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (item.equals(menu.getMenu().getItem(i).getTitle().toString())) {
                // The listener is called directly for each item whose title matches. A title with
                // no match does nothing, and the test then fails on the next started-activity
                // check.
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
    }

    @Test
    public void aVerifiedInviteCodeRebuildsTheHomePage() throws Exception {
        StandInRule.signIn("7", "77", "张三");
        routes.bind("77", "S1");
        final HomeFragment home = home();
        awaitPage(home, SCHOOL);

        Intent intent = new Intent(controller.get(), InvitationCodeActivity.class).putExtra("fromWhere", "home_update");
        final InvitationCodeActivity invite = Robolectric.buildActivity(InvitationCodeActivity.class, intent).setup().get();
        // X9 is not a registered unit, so verification fails with a toast and the activity stays
        // open.
        invite.codeEdit.setText("X9");
        invite.findViewById(R.id.btn_invite_code).performClick();
        StandInRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "邀请码无效".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(invite.isFinishing());

        invite.codeEdit.setText("G1");
        invite.findViewById(R.id.btn_invite_code).performClick();
        StandInRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // G1's config has model "group", so the home switches to flipper child 3, which
                // holds GroupMarketFragment, instead of a web page.
                return home.viewFlipper.getDisplayedChild() == 3;
            }
        });
        assertTrue(invite.isFinishing());
        assertEquals("小组单位", home.toolbar.getTitleView().getText().toString());
        assertTrue(home.getChildFragmentManager().findFragmentById(R.id.fragment_container3) instanceof GroupMarketFragment);
        // In the group model the right action becomes the create-group button, and clicking it
        // opens CreateNewGroupActivity.
        assertEquals("新建小组", home.toolbar.getRightAction().getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1)); // past the double-tap guard
        home.toolbar.getRightAction().performClick();
        Intent group = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CreateNewGroupActivity.class.getName(), group.getComponent().getClassName());
    }

    @Test
    public void backToTopShowsPastThreeScreens() throws Exception {
        StandInRule.signIn("7", "77", "张三");
        routes.bind("77", "S1");
        HomeFragment home = home();
        awaitPage(home, SCHOOL);
        // The threshold is strictly more than three screen heights. With an 800-pixel screen,
        // scrolling to 1600 keeps the button hidden, while 2401 shows it.
        int screen = home.getResources().getDisplayMetrics().heightPixels;
        BackTopManager.getInstance().onClick();
        web(home).scrollTo(0, screen * 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BackTopManager.getInstance().isShown());
        web(home).scrollTo(0, screen * 3 + 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BackTopManager.getInstance().isShown());

        BackTopManager.getInstance().onClick();
        // Clicking the shown button scrolls the web view straight back to 0.
        assertEquals(0, web(home).getScrollY());
    }

    @Test
    public void aGuestsPageIsRefreshedWhenTheTabShows() throws Exception {
        AccountManager.getInstance().signOut();
        HomeFragment home = home();
        int before = shadowOf(web(home)).getReloadInvocations();
        controller.pause().resume();
        // For a signed-out user, each resume reloads the page exactly once, so the count rises by
        // one from the value read before pause.
        assertEquals(before + 1, shadowOf(web(home)).getReloadInvocations());
    }

    @Test
    public void homeConfigHttpErrorReachesOnFailure() throws Exception {
        // A one-element array lets the anonymous callback store the failure while the reference
        // itself stays final.
        final Throwable[] failure = new Throwable[1];
        HomeRepository.getInstance().loadHomeConfig(null, new ResponseCallback<Data<InviteCodeData>>() {
            @Override
            public void onResponse(Data<InviteCodeData> response) {
            }

            @Override
            public void onFailure(Throwable t) {
                failure[0] = t;
            }
        });
        StandInRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failure[0] != null;
            }
        });
        // A null user id makes the server answer 400, which reaches onFailure as a ServerException
        // carrying that code rather than going to onResponse.
        assertEquals(400, ((ServerException) failure[0]).getCode());
    }

    @Test
    public void quitAndConfigCallsActForTheSessionsUser() throws Exception {
        StandInRule.signIn("7", "77", "张三");
        routes.bind("77", "P1");
        // Binding twice gives user 77 both P1 and S1, so the config reply should hold two codes
        // before the quit.
        routes.bind("77", "S1");
        FragmentActivity owner = home().getActivity();
        final List<Object> replies = new ArrayList<>();
        HomeRepository.getInstance().loadHomeConfig("77", new ResponseCallback<Data<InviteCodeData>>() {
            @Override
            public void onResponse(Data<InviteCodeData> response) {
                replies.add(response); // this call opened the session for 77
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
        StandInRule.await(size(replies, 1));
        HomeRepository.getInstance().observeQuitInviteCode(owner, "P1", new Observer<ApiResponse<Data>>() {
            @Override
            public void onChanged(ApiResponse<Data> response) {
                if (response.isSuccess()) {
                    replies.add(response.data);
                }
            }
        });
        StandInRule.await(size(replies, 2));
        // replies fills in call order: index 0 is the config reply, index 1 is the quit reply's
        // data, whose result 1 marks success.
        assertEquals(1, ((Data) replies.get(1)).getResult());
        HomeRepository.getInstance().observeHomeConfig().observe(owner, new Observer<ApiResponse<ObjectData<InviteCodeData>>>() {
            @Override
            public void onChanged(ApiResponse<ObjectData<InviteCodeData>> response) {
                if (response.isSuccess()) {
                    replies.add(response.data);
                }
            }
        });
        StandInRule.await(size(replies, 3));
        // After quitting P1, only S1 is left among the user's codes.
        List<InviteCode> codes = ((ObjectData<InviteCodeData>) replies.get(2)).getData().getList();
        assertEquals(1, codes.size());
        assertEquals("S1", codes.get(0).getDwcode());
    }

    /**
     * Builds a poll condition that turns true once the list holds exactly the given count. Each
     * reply above adds one entry, so waiting for 1, then 2, then 3 keeps the calls in order.
     */
    private static Callable<Boolean> size(final List<?> list, final int size) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.size() == size;
            }
        };
    }
}
