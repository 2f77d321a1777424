/*
 * Chooses and shows the home screen content for the current invite code. A code comes either from
 * the helper's last record or from the first entry with isActive equal to 1 in InviteCodeManager's
 * data. setupHomepage turns that code into a URL, a toolbar title and toolbar styling.
 * showHomeContent reads a toolbar color from the URL's customizecolor query value, then inspects a
 * JSON config value in the URL fragment to pick one of six ViewFlipper children. Logout, login
 * success, invite-code changes and EventBus refresh events repeat this resolution. toolbarColor is
 * shared state: showHomeContent sets it, and the toolbar styling, right-action colors and status
 * bar padding read it afterwards.
 */
package e.g.u.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.resource.home.HomeActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeManager;
import com.elnoren.mobile.study.home.ToolbarBackground;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.scan.ScanOptions;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.R;
import com.gartetor.widget.SwipeBackLayout;
import com.umeng.analytics.MobclickAgent;

import core.base.AppConfig;
import lib.net.util.HashUtils;
import app.core.net.state.NetworkUtils;
import common.util.StringUtils;
import core.common.util.ToastUtil;
import core.base.util.UrlQueryUtils;
import core.base.web.cleanup.WebViewCleaner;
import core.mobile.account.callback.AccountCallback;
import core.mobile.account.callback.AccountCallbackAdapter;
import core.mobile.account.callback.LoginCallback;
import core.mobile.account.callback.MsAccountUpdater;
import app.core.mobile.ApiUrls;
import core.mobile.app.account.store.AccountUtils;
import core.mobile.app.base.BaseFragment;
import core.mobile.app.base.StorageHelper;
import core.mobile.app.group.market.GroupMarketFragment;
import home.recommend.HomeRepository;
import home.recommend.InviteCodeHelper;
import home.recommend.InviteListener;
import core.mobile.app.invite.code.ui.course.CourseListFragment;
import core.mobile.app.main.BackTopManager;
import core.mobile.app.main.event.BackTopEvent;
import core.mobile.app.main.event.HomepageRefreshEvent;
import app.client.mobile.util.PrefUtils;
import core.mobile.app.study.SearchFragment;
import core.mobile.app.vr.VrFragment;
import core.mobile.app.webapp.widget.scroll.WebScrollListener;
import lib.base.context.ContextHolder;
import core.log.DebugLogger;
import app.platform.library.network.callback.ResponseCallback;
import core.util.BackgroundTask;
import core.util.BackgroundTaskRunner;
import common.util.DisplayUtils;
import core.mobile.common.widget.popup.PopupItemListener;
import core.mobile.scan.ScanHelper;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 应用首页，根据邀请码配置显示不同模式的首页内容
 */
@SuppressWarnings("deprecation")
public class HomeFragment extends BaseFragment {

    /**
     * Created in initView with an about:blank page and added to fragment_container. setupHomepage
     * does nothing until this fragment is added, so no home content can be shown before the view
     * exists.
     */
    public WebAppViewerFragment webFragment;

    /**
     * Assigned in initView. updateRightAction, setRightActionMode and setupHomepage dereference it
     * without checks, so they need onCreateView to have run first.
     */
    public CToolbar toolbar;
    //标题栏底色

    public int toolbarColor = 0xffffffff;

    /**
     * Child indexes chosen in showHomeContent: 0 web page, 1 VR, 2 course search, 3 group market,
     * 4 course market, 5 recommendation list.
     */
    public ViewFlipper viewFlipper;
    /**
     * Created only by the teacher branch of showHomeContent and reused while still added. Logout
     * removes it, so the next teacher display builds a fresh one.
     */
    public SearchFragment searchFragment;

    /**
     * Reused while added: a repeat display calls refresh(false) instead of replacing the fragment.
     */
    public CourseListFragment recommendFragment;
    /**
     * Same reuse rule as recommendFragment, shown for signed "cx_rn" configs and for an empty URL.
     */
    public CourseListFragment marketFragment;//广场

    /**
     * Built in onActivityCreated before the posted registerEventBus task runs.
     * resolveCurrentInvite dereferences it without a null check, so that ordering matters.
     */
    public InviteCodeHelper inviteHelper;
    public InviteCodeHelper.InviteCodeHelperListener inviteHelperListener = new InviteCodeHelper.InviteCodeHelperListener() {
        @Override
        public void onInviteCodeChanged(InviteCode inviteCode) {
            // Clears the stored current code first so that loadDefaultInviteCode starts again from
            // the first active entry, not a stale selection.
            InviteCodeHelper.setCurrentDwcode(null);
            loadDefaultInviteCode();
        }

        @Override
        public void onRecentClick() {
            // The second argument 1 is passed through unchanged to RecentRecordActivity.
            RecentRecordActivity.start(getContext(), 1);
        }

        @Override
        public void onDismiss() {
            applyAccountState(false);
        }
    };
    //监听登录登出
    public AccountCallback accountListener = new AccountCallbackAdapter() {
        // Removes the course search page so that the next teacher-mode display creates a new
        // SearchFragment, then shows the default invite code again.
        @Override
        public void onLogout() {
            if (searchFragment != null && searchFragment.isAdded()) {
                // The commit can still throw if the host is already torn down. Removal is
                // best-effort, so failures are swallowed.
                try {
                    getChildFragmentManager().beginTransaction().remove(searchFragment).commitAllowingStateLoss();
                } catch (Throwable e) {
                    // 移除失败时忽略
                }
            }
            loadDefaultInviteCode();
        }

        @Override
        public void onLoginSuccess() {
            loadHomeUrl(getContext());
            resolveCurrentInvite();
            InviteCodeManager.getInstance().register(HomeFragment.this, inviteCallback);
        }

        @Override
        public void onLoginCancel() {
            InviteCodeManager.getInstance().unregister(HomeFragment.this);
        }
    };

    public InviteListener inviteCallback = new InviteListener() {
        @Override
        public void onLoaded() {
            // One-shot: resolves the shown invite when invite data finishes loading, then
            // unregisters. A later call needs register again, as onLoginSuccess does.
            resolveCurrentInvite();
            InviteCodeManager.getInstance().unregister(HomeFragment.this);
        }

        @Override
        public boolean onResult(String resultStr) {
            // Returns false for every result string.
            return false;
        }
    };


    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {

        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // The left action goes back only when isBackEnabled is true; otherwise it opens the
            // recent records list. The second right action opens the scan or invite-code menu.
            if (v == HomeFragment.this.toolbar.getLeftAction()) {
                if (isBackEnabled()) {
                    getActivity().onBackPressed();
                } else {
                    RecentRecordActivity.start(getContext(), 1);
                }
            }
            if (v == HomeFragment.this.toolbar.getRightAction2()) {
                showPopupMenu();
            }
        }
    };
    public View.OnClickListener newCourseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isFastClick drops rapid repeated taps, so only one create-course screen opens.
            if (CommonUtils.isFastClick()) return;
            openCreateCourse();
        }
    };

    public View.OnClickListener newGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CommonUtils.isFastClick()) return;
            openCreateGroup();
        }
    };


    public View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the title first goes through checkLogin. The state change and the
            // "home_iclist" analytics event happen only once a user is logged in.
            if (CommonUtils.isFastClick()) return;
            if (v == toolbar.getTitleView()) {
                AccountManager.getInstance().checkLogin(HomeFragment.this, new LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                        applyAccountState(true);
                        MobclickAgent.onEvent(ContextHolder.getContext(), "home_iclist");
                    }
                });
            }
        }
    };
    //网页滚动监听
    public WebScrollListener scrollListener = new WebScrollListener() {
        @Override
        public void onScroll(WebView view) {
            // Back-to-top is offered only after scrolling past three screen heights. For example,
            // with heightPixels 1920 it appears once scrollY exceeds 5760. Tab index 0 marks the
            // home tab, which onBackTop checks.
            int sy = view.getScrollY();
            if (sy > (getResources().getDisplayMetrics().heightPixels * 3) && BackTopManager.getInstance().isEnabled(getContext())) {
                BackTopManager.getInstance().setTabIndex(0);
                BackTopManager.getInstance().show();
            }
        }
    };

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    private boolean isBackEnabled() {
        return false;
    }

    private void applyAccountState(boolean show) {
    }

    public void setRightActionMode(int mode) {
        // Mode 1 shows the new-course text and handler. Any other value clears both the text and
        // the click listener.
        if (mode == 1) {
            toolbar.getRightAction().setActionText(getString(com.elnoren.mobile.R.string.string_home_toolbar_new_course));
            toolbar.getRightAction().setOnClickListener(newCourseClickListener);
        } else {
            toolbar.getRightAction().clear();
            toolbar.getRightAction().setOnClickListener(null);
        }
    }

    private void refreshWebFragment() {
        // Runs when the fragment becomes visible. If a stored account id is greater than 0 and the
        // container holds a WebAppViewerFragment, that fragment is refreshed and the id is reset
        // to 0. This makes the refresh happen once per stored id.
        long accountIdInSP = 0;
        Fragment fragment;
        boolean refreshFlag = false;
        if (((accountIdInSP = AccountUtils.getAccountId(getActivity())) > 0)) {
            if ((fragment = getChildFragmentManager().findFragmentById(R.id.fragment_container)) != null && fragment instanceof WebAppViewerFragment) {
                // 通知加载webview
                ((WebAppViewerFragment) fragment).refresh(1);
                AccountUtils.setAccountId(getActivity(), 0L);
                refreshFlag = true;
            }
        }
        // Guests skip the stored-id step and get a refresh every time the page becomes visible,
        // unless the first branch has already refreshed.
        if (!refreshFlag && AccountManager.getInstance().isGuest()) {
            fragment = getChildFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null && fragment instanceof WebAppViewerFragment) {
                ((WebAppViewerFragment) fragment).refresh(1);
            }
        }
    }

    public WebAppViewerFragment getWebViewerFragment() {
        return webFragment;
    }

    private void openCreateCourse() {
        Intent intent = new Intent(getActivity(), CreateCourseActivity.class);
        // The folder id -1 and the mode value are passed to CreateCourseActivity as they are.
        intent.putExtra("folderId", -1);
        intent.putExtra("mode", 30721);
        startActivity(intent);
    }

    public void openCreateGroup() {
        // Group creation is gated behind checkLogin. The folder id is sent as the string "0", not
        // as a number.
        AccountManager.getInstance().checkLogin(this, new LoginCallback() {
            @Override
            public void onLoggedIn() {
                Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
                intent.putExtra("folderid", "0");
                startActivity(intent);
            }
        });
    }

    public void selectHomeTab() {
        // Only a MainTabActivity host receives the current toolbarColor for its status bar
        // padding. Other hosts are left untouched.
        if (getActivity() instanceof MainTabActivity) {
            ((MainTabActivity) getActivity()).setStatusBarPadding(toolbarColor);
        }
    }

    public void openScanner() {
        MobclickAgent.onEvent(getActivity(), "scanner");
        // Scanning is started with request code 991 through the host activity.
        ScanOptions options = new ScanOptions.Builder().setEnabled(true).build();
        ScanHelper.startScan(getActivity(), 991, options);
    }

    // 右侧菜单：扫一扫或邀请码
    private void showPopupMenu() {
        // Menu items come from a string array and are matched by their displayed text against the
        // to_scan and inviteCode_title strings. The array entries must equal those strings
        // exactly, and an item that matches neither does nothing.
        List<String> list = new ArrayList<>();
        list.addAll(Arrays.asList(getResources().getStringArray(com.elnoren.mobile.R.array.home_popupwindow_unit)));
        toolbar.showPopupWindow(toolbar.getRightAction2(), list, new PopupItemListener() {
            @Override
            public void onItemClick(String item) {
                if (Objects.equals(item, getString(com.elnoren.mobile.R.string.to_scan))) {
                    openScanner();
                } else if (StringUtils.isEqual(item, getString(R.string.inviteCode_title))) {
                    // Guests are asked to log in instead of opening the invite-code screen.
                    if (AccountManager.getInstance().isGuest()) {
                        AccountManager.getInstance().requestLogin();
                    } else {
                        Intent intent = new Intent(getContext(), InvitationCodeActivity.class);
                        intent.putExtra("fromWhere", "home_update");
                        intent.putExtra("mustBindHome", 0);
                        // Started from the activity rather than the fragment, so the result for
                        // request code 889 goes to the host activity.
                        getActivity().startActivityForResult(intent, 889);
                    }
                }
            }
        });
    }

    private void registerEventBus() {
        // Register EventBus to monitor the event.
        try {
            // The isRegistered check avoids EventBus's error on a second registration. Any other
            // failure is logged so that invite resolution below still runs.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        resolveCurrentInvite();
    }

    /**
     * Shows the first invite code whose isActive is 1. With no active entry the code is null:
     * setupHomepage then uses the default title, hides the left action and picks content from the
     * URL rules alone.
     */
    public void loadDefaultInviteCode() {
        InviteCodeManager inviteCodeManager = InviteCodeManager.getInstance();
        InviteCodeData inviteCodeData = inviteCodeManager.getInviteCodeData(getContext());
        InviteCode code = null;
        for (InviteCode invite : inviteCodeData.getList()) {
            if (invite.getIsActive() == 1) {
                code = invite;
                break;
            }
        }
        setupHomepage(code, null);
    }

    private void refreshToolbarState() {
        // An expanded helper gives the right action a "hide" label; otherwise it shows the
        // invite-code label with an icon.
        boolean addInviteFlag = false;
        if (inviteHelper != null) {
            addInviteFlag = inviteHelper.isExpanded();
        }
        updateRightAction(addInviteFlag);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration order matters. The account listener and inviteHelper are set up before the
        // posted task calls registerEventBus, and that call reads inviteHelper through
        // resolveCurrentInvite.
        AccountManager.getInstance().addAccountListener(this, accountListener);
        inviteHelper = new InviteCodeHelper(this);
        InviteCodeManager.getInstance().register(this, inviteCallback);
        inviteHelper.setListener(inviteHelperListener);

        // The registration is posted to the main looper first and then handed to a background
        // task, so it runs after the current lifecycle callback returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                BackgroundTaskRunner.execute(new BackgroundTask() {
                    @Override
                    public void run() throws Throwable {
                        registerEventBus();
                    }
                });
            }
        });

        // Toolbar right-action state is refreshed again 400 ms later, after the helper may have
        // changed its expanded state.
        getWeakHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshToolbarState();
            }
        }, 400);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is wrapped in a SwipeBackLayout only when isBackEnabled is true.
        // Inside HomeActivity the swipe gesture is turned off, and a completed swipe calls
        // onBackPressed.
        View view = inflater.inflate(com.elnoren.mobile.R.layout.fragment_home, container, false);
        initView(view);

        if (isBackEnabled()) {
            AccountManager.getInstance().syncAccount();
            SwipeBackLayout slidingPaneLayout = new SwipeBackLayout(getContext());
            slidingPaneLayout.setup();
            // 在HomeActivity中禁用滑动返回手势
            if (getActivity() instanceof HomeActivity) {
                slidingPaneLayout.setEnableGesture(false);
            }
            slidingPaneLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
                @Override
                public void onSwipeBack() {
                    getActivity().onBackPressed();
                }
            });
            view = slidingPaneLayout.attach(view);
        }
        return view;
    }

    private void initView(View contentView) {
        toolbar = contentView.findViewById(com.elnoren.mobile.R.id.toolbar);
        View leftActionLayout = toolbar.getLeftActionLayout();
        // Adds 10 dp to the existing right padding of the left action, keeping the other paddings.
        leftActionLayout.setPadding(leftActionLayout.getPaddingLeft(), leftActionLayout.getPaddingTop(), leftActionLayout.getPaddingRight() + DisplayUtils.dp2px(getContext(), 10), leftActionLayout.getPaddingBottom());
        toolbar.getBottomLine().setVisibility(View.VISIBLE);
        // Tapping the toolbar background scrolls the web page to the top, but only while
        // webFragment is added.
        toolbar.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if(webFragment != null && webFragment.isAdded()){
                   webFragment.scrollToTop();
               }
           }
        });
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getTitleView().setOnClickListener(titleClickListener);
        toolbar.getLeftAction().setVisibility(View.VISIBLE);
        // 初始化右侧按钮
        updateRightAction(false);

        // 容器页
        viewFlipper = contentView.findViewById(com.elnoren.mobile.R.id.vf_fragment);

        // 设置webFragment
        WebViewerParams params = new WebViewerParams();
        // about:blank keeps the web view empty until setupHomepage loads a real URL. Adding the
        // fragment here is what lets setupHomepage pass its isAdded guard later.
        params.setUrl("about:blank");
        params.setUseClientTool(0);
        params.setCanPull(true);
        webFragment = WebAppViewerFragment.newInstance(params);
        getChildFragmentManager().beginTransaction().add(R.id.fragment_container, webFragment).commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        //Release the EventBus.
        EventBus.getDefault().unregister(this);

        AccountManager.getInstance().removeAccountListener(this);
        WebViewCleaner.clean(getActivity(), "", "");
        super.onDestroyView();
    }

    /**
     * 判断是否VR模式
     */
    private boolean isVrUrl(String url) {
        // Returns true when the URL fragment has a config value whose JSON model is "vr". Unlike
        // the other mode checks, there is no enc comparison. A null URL, malformed JSON or
        // decoding errors are caught and give false. For example, a fragment config={"model":"vr"}
        // gives true.
        try {
            Map<String, String> map = parseParamsCopy(url);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (StringUtils.isEqual(entry.getKey(), "config")) {
                    String value = entry.getValue();
                    JSONObject jsonObject = new JSONObject(value);
                    String model = jsonObject.optString("model");
                    if (StringUtils.isEqual(model, "vr")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isRnUrl(String url) {
        // Signed check. The config JSON's enc, lowercased, must equal HashUtils.hash of the fixed
        // prefix plus the URL text before the last '#'. A URL without '#' always gives false. Only
        // then is the model compared with "cx_rn".
        try {
            Map<String, String> map = parseParams(url);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (StringUtils.isEqual(entry.getKey(), "config")) {
                    String value = entry.getValue();
                    JSONObject jsonObject = new JSONObject(value);
                    String model = jsonObject.optString("model");
                    String enc = jsonObject.optString("enc");
                    int index = url.lastIndexOf("#");
                    if (index != -1) {
                        String encUrl = HashUtils.hash("<URL_SIGN_SALT>" + url.substring(0, index));
                        if (StringUtils.isEqual(encUrl, enc.toLowerCase())) {
                            if (StringUtils.isEqual(model, "cx_rn")) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否是推荐模式
     */
    private boolean isRecommendUrl(String url) {
        // Same signed config check as isRnUrl, matching the model "cx_recommend".
        try {
            Map<String, String> map = parseParams(url);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (StringUtils.isEqual(entry.getKey(), "config")) {
                    String value = entry.getValue();
                    JSONObject jsonObject = new JSONObject(value);
                    String model = jsonObject.optString("model");
                    String enc = jsonObject.optString("enc");
                    int index = url.lastIndexOf("#");
                    if (index != -1) {
                        String encUrl = HashUtils.hash("<URL_SIGN_SALT>" + url.substring(0, index));
                        if (StringUtils.isEqual(encUrl, enc.toLowerCase())) {
                            if (StringUtils.isEqual(model, "cx_recommend")) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否班级业务
     */
    private boolean isTeacherUrl(String url) {
        // Same signed config check as isRnUrl, matching the model "teacher".
        try {
            Map<String, String> map = parseParams(url);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (StringUtils.isEqual(entry.getKey(), "config")) {
                    String value = entry.getValue();
                    JSONObject jsonObject = new JSONObject(value);
                    String model = jsonObject.optString("model");
                    String enc = jsonObject.optString("enc");
                    int index = url.lastIndexOf("#");
                    if (index != -1) {
                        String encUrl = HashUtils.hash("<URL_SIGN_SALT>" + url.substring(0, index));
                        if (StringUtils.isEqual(encUrl, enc.toLowerCase())) {
                            if (StringUtils.isEqual(model, "teacher")) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否小组业务
     */
    private boolean isGroupUrl(String url) {
        // Same signed config check as isRnUrl, matching the model "group".
        try {
            Map<String, String> map = parseParams(url);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (StringUtils.isEqual(entry.getKey(), "config")) {
                    String value = entry.getValue();
                    JSONObject jsonObject = new JSONObject(value);
                    String model = jsonObject.optString("model");
                    String enc = jsonObject.optString("enc");
                    int index = url.lastIndexOf("#");
                    if (index != -1) {
                        String encUrl = HashUtils.hash("<URL_SIGN_SALT>" + url.substring(0, index));
                        if (StringUtils.isEqual(encUrl, enc.toLowerCase())) {
                            if (StringUtils.isEqual(model, "group")) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 解析URL中#后面的参数
     */
    private Map<String, String> parseParams(String url) throws UnsupportedEncodingException {
        // Takes everything after the first '#'. With no '#', indexOf gives -1 and the whole URL is
        // parsed. For example, "p#k=v&flag&e=" gives {k: "v", flag: null, e: null}. Keys without
        // '=' are kept undecoded. A later duplicate key overwrites an earlier one, and insertion
        // order is kept.
        String frag = url.substring(url.indexOf("#") + 1);
        String[] paramArr = frag.split("&");
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (paramArr != null) {
            for (String param : paramArr) {
                int index = param.indexOf("=");
                map.put(index > 0 ? URLDecoder.decode(param.substring(0, index), "UTF-8") : param, index > 0 && param.length() > index + 1 ? URLDecoder.decode(param.substring(index + 1), "UTF-8") : null);
            }
        }
        return map;
    }

    private Map<String, String> parseParamsCopy(String url) throws UnsupportedEncodingException {
        // Parses the fragment by the same rules as parseParams and is used only by isVrUrl.
        String frag = url.substring(url.indexOf("#") + 1);
        String[] paramArr = frag.split("&");
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (paramArr != null) {
            for (String param : paramArr) {
                int index = param.indexOf("=");
                map.put(index > 0 ? URLDecoder.decode(param.substring(0, index), "UTF-8") : param, index > 0 && param.length() > index + 1 ? URLDecoder.decode(param.substring(index + 1), "UTF-8") : null);
            }
        }
        return map;
    }

    private void updateRightAction(boolean addInviteCode) {

        // If StorageHelper reports a non-empty path, it is reset before the toolbar is restyled.
        if (StringUtils.isNotEmpty(StorageHelper.getPath(getContext()).toString())) {
            StorageHelper.reset(getContext());
        }

        TextView rightText = toolbar.getRightAction();
        // On the default home_toolbar color the right text is black; on any custom theme color it
        // is white.
        if (toolbarColor == getResources().getColor(com.elnoren.mobile.R.color.home_toolbar)) {
            rightText.setTextColor(0xff000000);
        } else {
            rightText.setTextColor(0xffffffff);
        }
        ActionView actionView = toolbar.getRightAction2();
        // Expanded helper: a 15 dp "hide" label in blue, or in white on custom colors, with all
        // compound drawables removed.
        if (addInviteCode) {
            actionView.setActionText(getString(com.elnoren.mobile.R.string.string_home_toolbar_hide));
            actionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            if (toolbarColor == getResources().getColor(com.elnoren.mobile.R.color.home_toolbar)) {
                actionView.setTextColor(0xff0099ff);
            } else {
                actionView.setTextColor(0xffffffff);
            }

            actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            actionView.setCompoundDrawablePadding(DisplayUtils.dp2px(getContext(), 0));
        } else {
            // Collapsed helper: an 8 dp invite-code label with a scan icon above it. The black or
            // white icon variant follows the toolbar color.
            if (!isBackEnabled()) {

                String s = getString(R.string.inviteCode_title);
                DebugLogger.log("in :" + s);
                actionView.setActionText(s);
                actionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
                if (toolbarColor == getResources().getColor(com.elnoren.mobile.R.color.home_toolbar)) {
                    actionView.setTextColor(0xff000000);
                    actionView.setCompoundDrawablesWithIntrinsicBounds(0, com.elnoren.mobile.R.drawable.icon_invite_scan_black, 0, 0);
                } else {
                    actionView.setTextColor(0xffffffff);
                    actionView.setCompoundDrawablesWithIntrinsicBounds(0, com.elnoren.mobile.R.drawable.icon_invite_scan, 0, 0);
                }
                actionView.setCompoundDrawablePadding(DisplayUtils.dp2px(getContext(), 2));
            } else {
                actionView.clear();
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Only becoming visible triggers a refresh; hiding does nothing.
        if (visible) {
            refreshWebFragment();
        }
    }

    //显示指定首页内容到工具栏
    public void setupHomepage(InviteCode inviteCode, ToolbarBackground background) {

        // Leaves immediately when the fragment or webFragment is not added, so calls made before
        // initView or after detachment change nothing.
        if (!isAdded() || webFragment == null || !webFragment.isAdded()) {
            return;
        }
        DebugLogger.log("setupHomepage");

        //首页展示网址
        String homepageUrl = null;

        try {
            if (inviteCode != null) {
                // The invite code's fid is written into the stored account before the URL is
                // chosen.
                long fid = inviteCode.getFid();
                AccountManager.getInstance().updateAccount(new MsAccountUpdater() {
                    @Override
                    public boolean update(Account account) {
                        account.setWfwfid(fid);
                        return true;
                    }
                });

                // With no background supplied, and when the first active code is "000000", the
                // helper is asked for that code's toolbar background.
                if (background == null) {
                    InviteCodeManager inviteCodeManager = InviteCodeManager.getInstance();
                    InviteCodeData inviteCodeData = inviteCodeManager.getInviteCodeData(getContext());
                    InviteCode code = null;
                    for (InviteCode invite : inviteCodeData.getList()) {
                        if (invite.getIsActive() == 1) {
                            code = invite;
                            break;
                        }
                    }

                    if (code != null && Objects.equals(code.getDwcode(), "000000")) {
                        inviteHelper.getToolbarBackground(code.getDwcode());
                    }
                }

                // When forceDefaultHome is set and a default URL exists, only the "000000" code
                // gets it here; other codes leave the URL null. Otherwise the code's weburl is
                // used, falling back to a non-blank default and then to null.
                if (!StringUtils.isEmpty(AppConfig.defaultHomeUrl) && AppConfig.forceDefaultHome) {
                    if (!StringUtils.isBlank(AppConfig.defaultHomeUrl) && Objects.equals("000000", inviteCode.getDwcode())) {
                        homepageUrl = AppConfig.defaultHomeUrl;
                    }

                } else {
                    homepageUrl = inviteCode.getWeburl();
                    if (StringUtils.isEmpty(homepageUrl)) {
                        if (!StringUtils.isBlank(AppConfig.defaultHomeUrl)) {
                            homepageUrl = AppConfig.defaultHomeUrl;
                        } else {
                            homepageUrl = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while choosing the URL leaves it null, which showHomeContent treats as
            // the course market page.
            e.printStackTrace();
            homepageUrl = null;
        }

        // Uses the code's display name, or the tab_home string when the code or its name is null.
        String title = inviteCode != null ? inviteCode.getDisplayname() : null;
        if (title == null) { //找不到机构名称时使用默认标题
            title = getResources().getString(com.elnoren.mobile.R.string.tab_home);
        }
        toolbar.setTitle(title);

        // Must run before the styling below, because showHomeContent recomputes toolbarColor,
        // which every later color comparison reads.
        showHomeContent(inviteCode, homepageUrl);

        // Posted, so the status bar padding uses the toolbarColor set by this call.
        getWeakHandler().post(new Runnable() {
            @Override
            public void run() {
                selectHomeTab();
            }
        });

        toolbar.setBackgroundColor(toolbarColor); // 动态修改颜色


        // Clears any background image so that the solid toolbarColor shows.
        toolbar.getBackgroundView().setImageResource(android.R.color.transparent);
        // The default color gets the normal arrow, black title and bottom line. A custom color
        // gets the dark-arrow icon, white title and no bottom line.
        if (toolbarColor == getResources().getColor(com.elnoren.mobile.R.color.home_toolbar)) {
            toolbar.getLeftAction().setActionIcon(toolbar.getIconArrowLeft());
            toolbar.getTitleView().setTextColor(0xff000000);
            toolbar.getBottomLine().setVisibility(View.VISIBLE);
        } else {
            toolbar.getLeftAction().setActionIcon(toolbar.getIconDarkArrowLeft());
            toolbar.getTitleView().setTextColor(0xffffffff);
            toolbar.getBottomLine().setVisibility(View.GONE);
        }

        // Reapplies the right-action styling with the new toolbarColor.
        refreshToolbarState();

        // Title drawables are cleared when the default home is forced, and for guests otherwise.
        if (AppConfig.forceDefaultHome) {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            if (AccountManager.getInstance().isGuest()) {
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        // With an invite code, the left action shows the recent-records icon in a color matching
        // the toolbar. Without a code, the left action is hidden.
        if (!isBackEnabled()) {
            if (inviteCode != null) {
                if (isBackEnabled()) {
                    if (toolbarColor == getResources().getColor(com.elnoren.mobile.R.color.home_toolbar)) {
                        toolbar.getLeftAction().setActionIcon(toolbar.getIconArrowLeft());
                    } else {
                        toolbar.getLeftAction().setActionIcon(toolbar.getIconDarkArrowLeft());
                    }
                } else {
                    //邀请码左侧显示为最近使用
                    if (toolbarColor == getResources().getColor(com.elnoren.mobile.R.color.home_toolbar)) {
                        toolbar.getLeftAction().setActionIcon(com.elnoren.mobile.R.drawable.ic_home_toolbar_record_24dp);
                    } else {
                        toolbar.getLeftAction().setActionIcon(com.elnoren.mobile.R.drawable.ic_home_toolbar_record_white_24dp);
                    }
                }
                toolbar.getLeftAction().setVisibility(View.VISIBLE);
            } else {
                toolbar.getLeftAction().setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示不同模式的内容页
     */
    private void showHomeContent(InviteCode iCode, String weburl) {
        try {
            // A forced, non-blank default URL replaces whatever URL the caller chose.
            if (AppConfig.forceDefaultHome && !StringUtils.isBlank(AppConfig.defaultHomeUrl)) {
                weburl = AppConfig.defaultHomeUrl;
            }
            //优先取地址自带主题颜色
            String themColor = null;
            //当地址存在时获取地址中的主题颜色
            if (StringUtils.isNotEmpty(weburl)) {
                // A URL that cannot be parsed throws here. The outer catch then skips everything
                // below, leaving the previously shown content and color.
                URL url = new URL(weburl);
                // 获取地址参数
                Map<String, List<String>> params = UrlQueryUtils.getQueryParams(url);
                // Takes the first value of the customizecolor query parameter, if present.
                for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                    if (StringUtils.isEqual(entry.getKey(), "customizecolor")) {
                        List<String> list = entry.getValue();
                        if (list != null && list.size() > 0) {
                            themColor = list.get(0);
                        }
                    }
                }
            }


            //默认使用首页工具栏颜色
            toolbarColor = getResources().getColor(com.elnoren.mobile.R.color.home_toolbar);

            if (StringUtils.isNotEmpty(themColor)) {
                try {
                    // Strips "0x", parses hex and forces full alpha. For example, "0x3A7BD5"
                    // becomes 0xFF3A7BD5. A value that fails to parse, such as "#3A7BD5", keeps
                    // the default color.
                    toolbarColor = Integer.parseInt(themColor.replace("0x", "").trim().toUpperCase(), 16) | 0xff000000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // With no color in the URL, the default color is appended as six hex digits. For
                // example, 0xFFFFFFFF adds "customizecolor=0xFFFFFF" with '&' or '?' depending on
                // whether a query already exists.
                if (StringUtils.isNotEmpty(weburl) && !weburl.contains("customizecolor")) {
                    if (weburl.contains("?")) {
                        weburl = weburl + "&customizecolor=" + String.format("0x%06X", (0xFFFFFF & toolbarColor));
                    } else {
                        weburl = weburl + "?customizecolor=" + String.format("0x%06X", (0xFFFFFF & toolbarColor));
                    }
                }
            }


            // Clears the right action so that only the group and teacher branches below can set it
            // again.
            toolbar.getRightAction().clear();
            toolbar.getRightAction().setOnClickListener(null);


            // Order matters: VR is tested first and needs no signature, then teacher, group,
            // signed cx_rn or empty URL, recommend, and finally the plain web page.
            if (isVrUrl(weburl)) {
                Fragment fragment = new VrFragment();
                Bundle args = new Bundle();
                args.putString("vrUrl", weburl);
                fragment.setArguments(args);
                // A new VrFragment replaces the container on every call, with the URL passed in
                // its arguments.
                getChildFragmentManager().beginTransaction().replace(com.elnoren.mobile.R.id.fragment_container1, fragment).commitAllowingStateLoss();
                viewFlipper.setDisplayedChild(1);

            } else if (isTeacherUrl(weburl)) {
                // 班级
                if (AccountManager.getInstance().isExclusiveMode()) {
                    //专属模式
                    WebViewerParams params = new WebViewerParams();
                    // In exclusive mode, teacher configs show the course URL in the web view,
                    // child 0, instead of the search page.
                    params.setUrl(ApiUrls.getCourseUrl());
                    params.setTitle("课程");
                    params.setUseClientTool(0);
                    params.setCanPull(true);
                    webFragment.load(params);
                    viewFlipper.setDisplayedChild(0);
                } else {
                    // 没有专属模式
                    toolbar.getRightAction().setActionText(getString(com.elnoren.mobile.R.string.string_home_toolbar_new_course));
                    toolbar.getRightAction().setOnClickListener(newCourseClickListener);
                    // The search page is created only when absent or detached. Its toolbar style 2
                    // and background color are captured at creation time.
                    if (searchFragment == null || !searchFragment.isAdded()) {
                        searchFragment = new SearchFragment();
                        Bundle args = new Bundle();
                        args.putInt("toolBar", 2);
                        args.putInt("searchBarBackgroundColor", toolbarColor);
                        searchFragment.setHomeFragment(HomeFragment.this);
                        searchFragment.setArguments(args);
                    }
                    if (!searchFragment.isAdded()) {
                        getChildFragmentManager().beginTransaction().replace(com.elnoren.mobile.R.id.fragment_container2, searchFragment).commitAllowingStateLoss();
                    }
                    viewFlipper.setDisplayedChild(2);
                }

            } else if (isGroupUrl(weburl)) {
                //小组
                toolbar.getRightAction().setActionText(getString(com.elnoren.mobile.R.string.string_home_toolbar_new_group));
                toolbar.getRightAction().setOnClickListener(newGroupClickListener);
                // A new group market fragment replaces container 3 on every call, with its own
                // toolbar and search bar turned off.
                Fragment fragment = new GroupMarketFragment();
                Bundle args = new Bundle();
                args.putBoolean("toolbarEnable", false);
                args.putBoolean("searchbarEnable", false);
                args.putBoolean("groupMarketEnable", true);
                fragment.setArguments(args);
                getChildFragmentManager().beginTransaction().replace(com.elnoren.mobile.R.id.fragment_container3, fragment).commitAllowingStateLoss();
                viewFlipper.setDisplayedChild(3);

            } else if (isRnUrl(weburl) || StringUtils.isEmpty(weburl)) {
                //广场
                if (marketFragment == null || !marketFragment.isAdded()) {
                    // A new market fragment is made only when the old one is missing or detached.
                    // An attached one is refreshed instead of being replaced.
                    marketFragment = new CourseListFragment();
                }
                if (!marketFragment.isAdded()) {
                    getChildFragmentManager().beginTransaction().replace(com.elnoren.mobile.R.id.fragment_container4, marketFragment).commitAllowingStateLoss();
                } else {
                    marketFragment.refresh(false);
                }
                viewFlipper.setDisplayedChild(4);

            } else if (isRecommendUrl(weburl)) {
                //推荐
                if (recommendFragment == null || !recommendFragment.isAdded()) {
                    // Same reuse rule as the market page, using container 5.
                    recommendFragment = new CourseListFragment();
                }
                if (!recommendFragment.isAdded()) {
                    getChildFragmentManager().beginTransaction().replace(com.elnoren.mobile.R.id.fragment_container5, recommendFragment).commitAllowingStateLoss();
                } else {
                    recommendFragment.refresh(false);
                }
                viewFlipper.setDisplayedChild(5);

            } else {
                // 默认使用web请求加载
                if (webFragment == null || !webFragment.isAdded()) {
                    // A missing or detached web fragment is recreated with null params and only
                    // attached below. No URL is loaded in this pass.
                    webFragment = WebAppViewerFragment.newInstance(null);
                }
                // Attaching the scroll listener is what drives the back-to-top behaviour on the
                // home tab.
                webFragment.setOnScrollListener(scrollListener);
                if (webFragment.isAdded()) {
                    // With network, and for guests, the chosen home URL is loaded. A logged-in user
                    // without network gets the cached URL after 1 s.
                    if (AccountManager.getInstance().isGuest() || NetworkUtils.isNetworkAvailable(getContext())) {
                        WebViewerParams params = new WebViewerParams();
                        params.setUrl(weburl);
                        params.setUseClientTool(0);
                        params.setCanPull(true);
                        webFragment.load(params);
                    } else {
                        //未联网时延迟加载缓存地址
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the URL cached under "lhzy" by loadHomeUrl, falling back
                                // to the default home URL.
                                String url = PrefUtils.getString(getContext(), "lhzy", AppConfig.defaultHomeUrl);
                                WebViewerParams params = new WebViewerParams();
                                params.setUrl(url);
                                params.setUseClientTool(0);
                                params.setCanPull(true);
                                webFragment.load(params);
                            }
                        }, 1000);
                    }
                } else {
                    getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, webFragment).commitAllowingStateLoss();
                }

                viewFlipper.setDisplayedChild(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取首页网址
     */
    public void loadHomeUrl(Context context) {
        Account account;
        // The account is read while holding the InviteCodeManager class lock. With no account, no
        // request is made.
        synchronized (InviteCodeManager.class) {
            account = AccountManager.getInstance().getAccount();
            if (account == null) {
                return;
            }
        }

        String puid = account.getPuid();
        // Requests home-page invite data for the account's puid, passing the fixed second argument
        // as it is.
        HomeRepository.getInstance().loadHomePage(puid, "31430", new ResponseCallback<Data<InviteCodeData>>() {
            @Override
            public void onFailure(Throwable e) {
                ToastUtil.show(context, "接口请求错误--tq");
            }

            @Override
            public void onResponse(Data<InviteCodeData> response) {
                // Only result 1 counts as success. Missing data or a missing list becomes empty,
                // and the URL is the first entry's weburl, or the default URL when the list is
                // empty.
                if (response.getResult() == 1) {
                    if (response.getData() == null) {
                        response.setData(new InviteCodeData());
                    }
                    if (response.getData().getList() == null) {
                        response.getData().setList(new ArrayList<InviteCode>());
                    }
                    String url;
                    if (response.getData().getList() != null && response.getData().getList().size() > 0) {
                        url = response.getData().getList().get(0).getWeburl();
                    } else {
                        url = AppConfig.defaultHomeUrl;
                    }

                    // This cached value is what the offline branch of showHomeContent loads.
                    PrefUtils.putString(context, "lhzy", url);

                } else {
                    ToastUtil.show(context, "接口请求错误--tq");
                }
            }
        });
    }

    // 首页刷新事件
    @Subscribe
    public void refreshHomepage(HomepageRefreshEvent event) {
        // Ignores refresh events once the fragment is finishing, then reshows the first active
        // invite code.
        if (isFinishing()) {
            return;
        }
        loadDefaultInviteCode();
    }

    @Subscribe
    public void onBackTop(BackTopEvent event) {
        // Only events for tab 0, the index set by scrollListener, scroll the web page back to the
        // top.
        if (event.getTabIndex() == 0) {
            if (webFragment != null && webFragment.isAdded()) {
                webFragment.scrollTo(0, 0);
            }
        }
    }

    /**
     * 根据最后的邀请码记录确定当前显示的首页
     */
    private void resolveCurrentInvite() {
        InviteCode code = null;
        // The last record is kept when it is "000000" or when the stored current code is "000000".
        // A null record stays null, and any other record is dropped. For example, last "123456"
        // with current "000000" is kept, while last "123456" with current "654321" falls back to
        // the default code.
        code = inviteHelper.getLastInviteCode();//获取最后的一个记录
        //最后的记录和当前记录都不是000000时不使用最后的记录
        if (code == null || Objects.equals(code.getDwcode(), "000000") || Objects.equals(InviteCodeHelper.getCurrentDwcode(), "000000")) {

        } else {
            code = null;
        }

        if (code != null) {  //存在则直接跟当前联系记录一起显示

            // The current code takes the last record's display name and toolbar background.
            // Without a current code the default is shown, but the last record's code is still
            // recorded.
            InviteCode currentCode = inviteHelper.getCurrentInviteCode();
            if (currentCode != null) {
                currentCode.setDisplayname(code.getDisplayname());
                setupHomepage(currentCode, inviteHelper.getToolbarBackground(code.getDwcode()));
            } else {
                loadDefaultInviteCode();
            }
            inviteHelper.recordDwcode(code.getDwcode());
        } else {
            loadDefaultInviteCode();
        }
    }

    private void syncInviteCode() {
        // Stores the current code statically, copies the last record's display name onto it and
        // shows it. The last record's background is used when there is one. Nothing happens when
        // there is no current code.
        InviteCode code = inviteHelper.getCurrentInviteCode();
        if (code != null) {
            InviteCodeHelper.setCurrentDwcode(code.getDwcode());
            InviteCode lastCode = inviteHelper.getLastInviteCode();
            if (lastCode != null) {
                code.setDisplayname(lastCode.getDisplayname());
            }
            setupHomepage(code, lastCode != null ? inviteHelper.getToolbarBackground(lastCode.getDwcode()) : null);
        }
    }

}
