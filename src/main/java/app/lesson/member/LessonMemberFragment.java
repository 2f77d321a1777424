/*
 * Shows the member list of an online lesson with a live speaker label, a member count, a search
 * mode and role-dependent swipe actions. Lesson callbacks from LessonOnlineManager and audio
 * volume reports update the count and the speaker label on the UI thread, and a delayed handler
 * message sets the label back to its bare text after silence. Roles come from OnlineStatusManager
 * and decide both whether the bottom layout shows and which swipe items are built and acted on.
 * Search mode hides the bottom layout and filters the adapter as the text changes; the action
 * button or back leaves it. onCreateView must set up the views before onActivityCreated builds the
 * adapter and registers the lesson listener, which onDestroy removes.
 */
package app.lesson.member;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.contacts.data.cache.ContactLocalCache;
import common.app.contacts.user.info.UserInfoLoader;
import core.mobile.app.base.BaseFragment;
import app.core.util.KeyboardUtils;
import app.lesson.member.event.MeetingEndEvent;
import common.util.DisplayUtils;
import common.lib.util.ViewUtils;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own click, editor, text and adapter listener, so all these callbacks route through
 * one instance, and onClick tells the source views apart by identity.
 */
public class LessonMemberFragment extends BaseFragment   implements View.OnClickListener, LessonOnlineManager.LessonListener, TextView.OnEditorActionListener,
        TextWatcher, MemberAdapter.Listener {
    /**
     * What code for the delayed message that restores the speaker label; the volume callback both
     * posts and cancels it, and the handler reacts only to it.
     */
    public static int SPEAK_MESSAGE_WHAT = 1000;
    public TextView speakerView;
    public TextView quitView;
    public SwipeRecyclerView memberList;
    public View bottomLayout;
    public LessonOnlineManager lessonManager;
    public TextView membersTab;
    public ImageView backButton;
    public MemberAdapter memberAdapter;
    public SearchBar searchBar;
    public RelativeLayout searchBarLayout;
    public EditText searchInput;
    public TextView searchAction;
    public ImageView clearButton;
    public TextView noSearchDataView;
    /**
     * Role last applied to bottomLayout. It starts at 0 to match the layout being hidden in
     * initView, so updateBottomVisibility acts only once a different role is seen.
     */
    public int userRole = 0;
    /**
     * Reused by createSpeakerTag to measure tag text; its text size is set again on every call.
     */
    public Paint measurePaint = new Paint();
    /**
     * True from tapping the search bar until resetSearch. It stops the live-user observer from
     * touching the bottom layout and makes back leave search first.
     */
    public boolean isSearching = false;
    public Handler speakHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The isAdded check skips messages delivered after the fragment has left its activity,
            // where getString would have no context to read from.
            if (msg.what == SPEAK_MESSAGE_WHAT && isAdded()) {
                speakerView.setText(getString(R.string.course_online_speeking));
            }
        }
    };

    /**
     * Leaves search mode. Clearing the text fires afterTextChanged, so the adapter is filtered
     * with an empty string before search mode is switched off. refresh is used rather than update
     * because the cached role has not changed, and update would leave the bottom layout hidden.
     */
    private void resetSearch() {
        isSearching = false;
        searchBar.setVisibility(View.VISIBLE);
        searchBarLayout.setVisibility(View.GONE);
        searchInput.setText("");
        memberAdapter.setSearchMode(isSearching);
        KeyboardUtils.hideSoftInput(searchInput);
        searchInput.clearFocus();
        refreshBottomVisibility();
    }

    /**
     * Shows bottomLayout for a positive role and hides it for 0 or below, but only when the role
     * differs from the cached userRole. Example: with cached 0 and a self role of 2 the role
     * changes, so the layout is shown; a later call that still sees 2 does nothing, even if search
     * hid the layout in between. With no self user it always hides, and forgets the role.
     */
    private void updateBottomVisibility() {
        UserStatusData self = OnlineStatusManager.getInstance().getSelfUser();
        if (self == null) {
            userRole = 0;
            bottomLayout.setVisibility(View.GONE);
            return;
        }
        if (userRole != self.getRole()) {
            userRole = self.getRole();
            if (userRole > 0) {
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rule as updateBottomVisibility without the change check, so it re-applies visibility
     * after something else, such as search, has overridden it.
     */
    private void refreshBottomVisibility() {
        UserStatusData self = OnlineStatusManager.getInstance().getSelfUser();
        if (self == null) {
            userRole = 0;
            bottomLayout.setVisibility(View.GONE);
            return;
        }
        userRole = self.getRole();
        if (userRole > 0) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Looks up the views and wires the listeners. The bottom layout, expanded search row, clear
     * button and no-result view all start hidden, and the tab shows the count of users already
     * online.
     */
    private void initView(View root) {
        bottomLayout = root.findViewById(R.id.rl_bottom);
        speakerView = root.findViewById(R.id.tv_speeker);
        quitView = root.findViewById(R.id.tvQuite);
        bottomLayout.setVisibility(View.GONE);
        memberList = root.findViewById(R.id.rv_speeker);
        membersTab = root.findViewById(R.id.rb_members);
        searchBar = root.findViewById(com.gartetor.R.id.searchBar);
        searchBar.setOnClickListener(this);
        searchBar.setVisibility(View.VISIBLE);
        searchBarLayout = root.findViewById(R.id.search_bar);
        searchBarLayout.setVisibility(View.GONE);
        searchInput = root.findViewById(R.id.et_keyword);
        clearButton = root.findViewById(R.id.iv_clear);
        clearButton.setVisibility(View.GONE);
        searchAction = root.findViewById(R.id.tv_action);
        searchAction.setOnClickListener(this);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);
        noSearchDataView = root.findViewById(R.id.tvNoSearchData);
        noSearchDataView.setVisibility(View.GONE);
        updateMemberCount(OnlineStatusManager.getInstance().getOnlineUsers().size());
        backButton = root.findViewById(com.gartetor.R.id.iv_back);
        backButton.setOnClickListener(this);
        quitView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * Non-positive counts show the bare label, and counts above 500 are capped. Example: 37 gives
     * label(37), and 501 gives label(500+).
     */
    private void updateMemberCount(int count) {
        if (count <= 0) {
            membersTab.setText(getString(R.string.course_online_member));
            return;
        }
        if (count > 500) {
            membersTab.setText(getString(R.string.course_online_member) + "(500+)");
        } else {
            membersTab.setText(getString(R.string.course_online_member) + "(" + count + ")");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_lesson_member, container, false);
        initView(root);
        return root;
    }

    /**
     * Fetches a contact by uid and, once it loads, swaps that uid for the show name inside the
     * current speaker label, after its prefix. With commas present, the puid is matched as a
     * middle, last or first token, and at most one of these replacements is made. Without commas,
     * the whole text must equal the puid. The result is dropped if the activity is gone, and
     * onFailure leaves the label as it is.
     */
    private void lookupContact(String uid) {
        UserInfoLoader.getInstance(getActivity()).load(uid, new UserInfoLoader.Callback() {
            @Override
            public void onSuccess(ContactPersonInfo person) {
                if (ViewUtils.isContextDestroyed(getActivity())) {
                    return;
                }
                if (person != null) {
                    String prefix = getString(R.string.course_online_speeking);
                    String speakers = speakerView.getText().toString();
                    if (speakers.startsWith(prefix)) {
                        speakers = speakers.substring(prefix.length());
                    }
                    if (!TextUtils.isEmpty(speakers)) {
                        if (speakers.contains(",")) {
                            //有多个用户,分割出当前userId的用户名替换为真名
                            if (speakers.contains("," + person.getPuid() + ",")) {
                                //包含在中间
                                speakers = speakers.replace("," + person.getPuid() + ",", "," + person.getShowName() + ",");
                            } else if (speakers.endsWith("," + person.getPuid())) {
                                //包含在最后
                                speakers = speakers.substring(0, speakers.length() - ("," + person.getPuid()).length()).concat("," + person.getShowName());
                            } else if (speakers.startsWith(person.getPuid() + ",")) {
                                //包含在开头
                                speakers = speakers.replaceFirst(person.getPuid() + ",", person.getShowName() + ",");
                            }
                            speakerView.setText(prefix + speakers);
                        } else {
                            //只有一个用户
                            if (TextUtils.equals(person.getPuid(), speakers)) {
                                String showname = person.getShowName();
                                speakerView.setText(prefix + showname);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }


    /**
     * Posts the count to the UI thread because the label is a view; nothing is posted once the
     * activity is gone.
     */
    @Override
    public void onMemberCountUpdated(int count) {
        if (ViewUtils.isContextDestroyed(getActivity())) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateMemberCount(count);
            }
        });
    }

    @Override
    public void onMembersRefreshed() {

    }

    /**
     * Builds the speaker list from one volume report. An entry counts when its uid is not an
     * offset uid, has more than one digit, and has a volume above 20. Its name comes from the
     * local cache; when the cache misses, a placeholder holding the uid is used and lookupContact
     * is started to replace it later.
     */
    @Override
    public void onAudioVolumeIndication(final IRtcEngineEventHandler.AudioVolumeInfo[] volumes, int totalVolume) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ViewUtils.isContextDestroyed(getActivity())) {
                    return;
                }
                if (volumes != null && volumes.length > 0) {
                    // Names are joined with a trailing comma that is cut off below; for two
                    // speakers A and B this gives "A,B," and then "A,B".
                    String speakers = "";
                    for (IRtcEngineEventHandler.AudioVolumeInfo info : volumes) {
                        if (!OnlineStatusManager.isOffsetUid(info.uid)) {
                            String uid = "" + info.uid;
                            if (uid.length() > 1 && info.volume > 20 && !TextUtils.isEmpty(uid)) {
                                ContactPersonInfo contact = findContactInfo(uid);
                                if (contact == null) {
                                    ///这里我们认为本地没找到此用户,先返回 未找到此用户 网络获取到结果再回调显示出来
                                    lookupContact(uid);
                                    contact = new ContactPersonInfo();
                                    contact.setUid(uid);
                                }
                                speakers = speakers.concat(contact.getShowName()).concat(",");
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(speakers)) {
                        speakers = speakers.substring(0, speakers.length() - 1);
                    }
                    // When there are speakers, any pending reset is cancelled and the label shows
                    // its prefix plus the names. Silence only queues a reset 2000 ms ahead, so the
                    // last names stay up for two seconds. Each silent report queues another reset,
                    // and the next report with speakers cancels them all.
                    if (!TextUtils.isEmpty(speakers)) {
                        speakHandler.removeMessages(SPEAK_MESSAGE_WHAT);
                        speakerView.setText(getString(R.string.course_online_speeking) + speakers);
                    } else {
                        speakHandler.sendEmptyMessageDelayed(SPEAK_MESSAGE_WHAT, 2000);
                    }
                } else {
                    speakHandler.sendEmptyMessageDelayed(SPEAK_MESSAGE_WHAT, 2000);
                }
            }
        });
    }

    /**
     * The width is the text measured at 16 sp plus 24 dp. Example: text measuring 100 px, with 24
     * dp being 72 px at density 3, gives 172.
     */
    private SwipeMenuItem createSpeakerTag(String text, int color) {
        measurePaint.setTextSize(DisplayUtils.spToPx(getContext(), 16.0f));
        int width = (int) measurePaint.measureText(text) + DisplayUtils.dp2px(getContext(), 24.0f);
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(text)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onUserMuteChanged(int uid, boolean mute) {

    }

    @Override
    public void onLessonStarted() {

    }

    @Override
    public void onAssistantChanged(String uid) {

    }

    @Override
    public void onLessonEnded() {

    }

    @Override
    public void onLessonError() {

    }

    @Override
    public void onSpeakingStopped() {

    }

    /**
     * 1，主持人对同学可以设置 【授课老师、踢出班级】，对授课老师可以 【取消授课老师、踢出班级】
     * 2，授课老师权限对同学只有踢出班级操作
     * 3，同学权限不能滑动
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Both roles are read fresh for each row: the viewer's from the current account puid,
            // and the row's from its uid. The tags added here, and their order, must match the
            // index branches in menuItemClickListener.
            int roleSelf = OnlineStatusManager.getRoleByPuid(AccountManager.getInstance().getAccount().getPuid());
            if (roleSelf == 0) {
                //没有操作权限
                return;
            }
            UserStatusData userStatusData = memberAdapter.getItem(position);
            if (userStatusData == null) {
                //这个用户的状态无效,不允许处理
                return;
            }
            // A member with role 0 gets two tags from a role-2 viewer and only the remove tag from
            // any other nonzero viewer. A member with role 1 gets tags only from a role-2 viewer,
            // and other member roles get none. Example: a role-1 viewer swiping a role-1 member
            // sees no menu.
            int userUidRole = OnlineStatusManager.getRoleByUid(userStatusData.mUid);
            if (userUidRole == 0) {
                if (roleSelf == 2) {
                    //设置老师
                    rightMenu.addMenuItem(createSpeakerTag(getString(R.string.course_online_set_teacher), getResources().getColor(R.color.common_stick)));
                    //踢出班级
                    rightMenu.addMenuItem(createSpeakerTag(getString(R.string.course_online_remove_class), getResources().getColor(com.gartetor.R.color.common_delete)));
                } else {
                    //移除班级
                    rightMenu.addMenuItem(createSpeakerTag(getString(R.string.course_online_remove_class), getResources().getColor(com.gartetor.R.color.common_delete)));
                }
            } else if (userUidRole == 1) {
                if (roleSelf == 2) {
                    //取消老师
                    rightMenu.addMenuItem(createSpeakerTag(getString(R.string.course_online_unset_teacher), getResources().getColor(R.color.common_stick)));
                    //踢出班级
                    rightMenu.addMenuItem(createSpeakerTag(getString(R.string.course_online_remove_class), getResources().getColor(com.gartetor.R.color.common_delete)));
                }
            }
        }
    };


    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // Rapid repeat taps are dropped before any role check.
            if (CommonUtils.isFastClick()) {
                return;
            }
            // Roles are read again at tap time rather than taken from when the menu was built, so
            // the current roles decide the action.
            int roleSelf = OnlineStatusManager.getRoleByPuid(AccountManager.getInstance().getAccount().getPuid());
            if (roleSelf == 0) {
                //没有操作权限
                return;
            }
            UserStatusData userStatusData = memberAdapter.getItem(adapterPosition);
            if (userStatusData == null) {
                //这个用户的状态无效,不允许处理
                return;
            }
            int userUidRole = OnlineStatusManager.getRoleByUid(userStatusData.mUid);
            String userId = "" + userStatusData.mUid;
            // The index branches mirror, per role pair, the order in which swipeMenuCreator adds
            // its tags: set or unset teacher first and removal second, or removal alone for a
            // viewer whose role is not 2.
            int index = menuBridge.getPosition();
            if (userUidRole == 0) {
                if (roleSelf == 2) {
                    if (index == 0) {
                        lessonManager.setTeacher(userId, true);
                    } else if (index == 1) {
                        lessonManager.removeMember(userStatusData.mUid);
                    }
                } else {
                    if (index == 0) {
                        lessonManager.removeMember(userStatusData.mUid);
                    }
                }
            } else if (userUidRole == 1) {
                if (roleSelf == 2) {
                    if (index == 0) {
                        lessonManager.setTeacher(userId, false);
                    } else if (index == 1) {
                        lessonManager.removeMember(userStatusData.mUid);
                    }
                }
            }
            menuBridge.closeMenu();// 关闭被点击的菜单。
        }
    };

    /**
     * The list is built here, after the view exists, since initView assigns memberList. The lesson
     * listener is registered here and removed in onDestroy. The live-user observer is tied to this
     * fragment's lifecycle and skips updates during search, so the search screen keeps the bottom
     * layout hidden.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        memberAdapter = new MemberAdapter(getContext());
        memberAdapter.setListener(this);
        memberList.setLayoutManager(layoutManager);
        memberList.setSwipeMenuCreator(swipeMenuCreator);
        memberList.setOnItemMenuClickListener(menuItemClickListener);
        memberList.setAdapter(memberAdapter);
        memberList.setHasFixedSize(true);
        lessonManager = LessonOnlineManager.getInstance(getContext());
        lessonManager.addListener(this);
        updateBottomVisibility();
        lessonManager.loadMembers();
        OnlineStatusManager.getInstance().getLiveUsers().observe(this, new Observer<List<UserStatusData>>() {
            @Override
            public void onChanged(@Nullable List<UserStatusData> userStatusData) {
                if (isSearching) {
                    return;
                }
                updateBottomVisibility();
            }
        });
    }

    /**
     * Any throwable from the local cache is printed and turned into null, which the volume
     * callback treats as not cached and answers with a remote lookup.
     */
    public ContactPersonInfo findContactInfo(String uid) {
        try {
            return ContactLocalCache.getInstance(getContext()).findPersonByPuid(uid);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration here pairs with unregister in onDetach, so onMeetingEnd receives events
        // only while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lessonManager.removeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the keyboard in case search was still open when the fragment goes.
        KeyboardUtils.hideSoftInput(searchInput);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v == quitView) {
            lessonManager.exitLesson(getActivity());
        } else if (v == backButton) {
            getActivity().finish();
        } else if (v == searchBar) {
            // Entering search swaps the collapsed bar for the input row, opens the keyboard and
            // hides the bottom layout whatever the role.
            isSearching = true;
            searchBar.setVisibility(View.GONE);
            searchBarLayout.setVisibility(View.VISIBLE);
            memberAdapter.setSearchMode(isSearching);
            searchInput.requestFocus();
            KeyboardUtils.showSoftInput(searchInput);
            bottomLayout.setVisibility(View.GONE);
        } else if (v == searchAction) {
            resetSearch();
        } else if (v == clearButton) {
            searchInput.requestFocus();
            // Setting empty text also fires afterTextChanged, which filters with an empty string
            // and hides the clear button as well.
            searchInput.setText("");
            searchInput.setSelection(0);
            clearButton.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onMeetingEnd(MeetingEndEvent data) {
        // Closes the screen when the meeting ends, unless the activity is already gone.
        if (ViewUtils.isContextDestroyed(getActivity())) {
            return;
        }
        //关闭页面
        getActivity().finish();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any of these actions, including unspecified, runs a full search with the current text.
        // Returning false lets the editor go on with its own handling of the action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_SEND) {
            String keyword = searchInput.getText().toString();
            if (memberAdapter != null) {
                memberAdapter.search(keyword);
            }
            KeyboardUtils.hideSoftInput(searchInput);
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filters on every edit, while a full search runs only from the editor action. The clear
        // button shows only while there is text.
        String keyword = s.toString();
        if (memberAdapter != null) {
            memberAdapter.filter(keyword);
        }
        if (TextUtils.isEmpty(keyword)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setNoDataVisible(boolean show) {
        // Listener callback from the adapter that shows or hides the no-result view.
        if (show) {
            noSearchDataView.setVisibility(View.VISIBLE);
        } else {
            noSearchDataView.setVisibility(View.GONE);
        }
    }

    public boolean handleBackPressed() {
        // Back first leaves search mode and returns false; only outside search does it return
        // true.
        if (isSearching) {
            resetSearch();
            return false;
        } else {
            return true;
        }
    }
}
