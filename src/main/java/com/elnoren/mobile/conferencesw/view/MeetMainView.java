/*
 * Main stage of the meeting grid. With a stream set, it shows that stream's video in
 * videoContainer. For uids that OnlineStatusManager.isOffsetUid accepts, it shows either another
 * user's shared video with a name caption, or, for the local user's own share, a close control
 * that notifies ScreenCloseListener. With no stream, it shows live-lesson decorations and at most
 * ten entries for online members ordered by sortMembers, and observeUsers redraws that list as
 * online users change. layoutViews places the decorations from the measured height, deferred to a
 * one-shot global layout listener when the view has not been measured yet.
 */
package com.elnoren.mobile.conferencesw.view;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.study.contacts.ContactPersonInfo;

import common.util.DisplayUtils;
import common.app.contacts.user.info.UserInfoLoader;
import app.lesson.member.OnlineStatusManager;
import com.android.common.utils.CommonUtils;
import common.lib.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 网格列表的主会场布局
 */
public class MeetMainView extends RelativeLayout {
    /**
     * Fractions of this view's measured height used by layoutViews: topRatio gives the top margin
     * of the top live icon, and middleRatio that of the bottom live icon.
     */
    private static float topRatio = 0.12f;
    private static float middleRatio = 0.42f;
    private static float bottomRatio = 0.2f;
    ScaleRootView videoContainer;
    MainMemberView memberView;
    View itemRoot;
    RoundedImageView avatarImage;
    private boolean isFullScreen = false;//当前是否是全屏页，fullScreen

    /**
     * The stream shown on stage; null selects the live-decoration and member-list state.
     */
    private UserStatusData statusData;
    View screenShareLayout;
    TextView voiceText;
    TextView screenSharePersonText;
    // 正在直播中的标志
    ImageView inLessonIcon;
    ImageView inLessonBottomIcon;
    View inLessonTopView;

    /**
     * Built on the first sort and reused for every later sort.
     */
    private Comparator<UserStatusData> memberComparator;

    private ScreenCloseListener screenCloseListener;

    /**
     * In full screen the sharer caption is hidden. Otherwise it takes the video container's
     * current visibility.
     */
    public void setIsFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;

        if (isFullScreen) {
            screenSharePersonText.setVisibility(GONE);
        } else {
            screenSharePersonText.setVisibility(videoContainer.getVisibility());
        }

    }

    public void setScreenCloseListener(ScreenCloseListener listener) {
        this.screenCloseListener = listener;
    }


    /**
     * Every call redraws the whole stage, including for null.
     */
    public void setStatusData(UserStatusData data) {
        statusData = data;
        updateView();
    }

    public MeetMainView(Context context) {
        super(context);
        initView();
    }

    /**
     * Sorts the list in place and returns true if an attempt finished within five tries.
     */
    private boolean sortMembers(List<UserStatusData> members) {
        // 排序：我自己 > 角色高的(主持人 > 助教 > 其它)；
        // 同角色内：含状态4的 > 不含状态2的(按状态2变化时间从晚到早) > 其它(按加入时间从早到晚)
        boolean sortSuccess = false;
        int count = 0;
        if (memberComparator == null) {
            memberComparator = (member1, member2) -> {
                // The local user ranks ahead of everyone else. When neither member is local, the
                // higher role comes first: member1 with role 2 against member2 with role 1 gives 1
                // − 2 = −1, so member1 goes first.
                if (member1.getUid() == OnlineStatusManager.getInstance().selfUid) {
                    return -1;
                } else if (member2.getUid() == OnlineStatusManager.getInstance().selfUid) {
                    return 1;
                } else if (member2.getRole() != member1.getRole()) {
                    return member2.getRole() - member1.getRole();
                } else {
                    boolean isTalking1 = member1.containStatus(4);
                    boolean isTalking2 = member2.containStatus(4);
                    // Within a role, a member with status 4 is placed before one without it.
                    if (isTalking1 != isTalking2) {
                        return isTalking1 ? -1 : 1;
                    } else {
                        boolean isMicOpen1 = member1.containStatus(2);
                        boolean isMicOpen2 = member2.containStatus(2);
                        // A member without status 2 is placed before one with it.
                        if (isMicOpen1 != isMicOpen2) {
                            return isMicOpen1 ? 1 : -1;
                        } else if (!isMicOpen1) {
                            long time1 = member1.getStatusChangeTime(2, false);
                            long time2 = member2.getStatusChangeTime(2, false);
                            // Later change time comes first. For example, time1 = 1000 and time2 =
                            // 3000 places member2 before member1.
                            return Long.compare(time2, time1);
                        } else {
                            // When both have status 2, the earlier join time comes first. Join
                            // times 100 and 250 give −150, so member1 stays ahead.
                            return (int) (member1.getJoinTime() - member2.getJoinTime());
                        }
                    }

                }
            };
        }

        // 排序失败时最多重试5次
        while (!sortSuccess && count < 5) {
            // Collections.sort can throw IllegalArgumentException when it finds comparator results
            // that contradict each other. Such attempts are logged and counted, up to five in
            // total.
            try {
                Collections.sort(members, memberComparator);
                sortSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                count++;
            }
        }
        return sortSuccess;
    }

    /**
     * 注册布局监听,布局完成时,计算布局设定的间距高宽
     */
    private void registerLayoutListener() {
        // The listener removes itself first, so layoutViews runs only once per registration.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutViews();
            }
        });
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.meeting_main_page_fragment, this);
        itemRoot = this.findViewById(R.id.item);
        inLessonIcon = this.findViewById(R.id.iv_in_lesson);
        // Every overlay starts hidden, and updateView decides what is shown.
        inLessonIcon.setVisibility(GONE);
        inLessonBottomIcon = this.findViewById(R.id.iv_in_lesson_bottom);
        inLessonBottomIcon.setVisibility(GONE);
        inLessonTopView = this.findViewById(R.id.iv_in_lesson_top);
        inLessonTopView.setVisibility(GONE);
        avatarImage = this.findViewById(R.id.roundImage);
        videoContainer = this.findViewById(R.id.rl_surface);
        voiceText = this.findViewById(R.id.tv_voice);
        screenShareLayout = findViewById(R.id.ll_screen_share);

        screenSharePersonText = findViewById(R.id.tv_screenshare_person);
        memberView = findViewById(R.id.mainMemberView);
        memberView.setVisibility(GONE);
        screenSharePersonText.setVisibility(GONE);
        screenShareLayout.setVisibility(GONE);
        avatarImage.setVisibility(GONE);
        voiceText.setVisibility(GONE);

        screenShareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CommonUtils.isFastClick(500) reports a repeated click, the close callback is
                // skipped.
                if (CommonUtils.isFastClick(500)) {
                    return;
                }
                if (screenCloseListener != null) {
                    screenCloseListener.onScreenClosed();
                }
            }
        });

        // Observing online users starts at construction and is tied to the context's lifecycle.
        observeUsers();
    }

    // 根据控件测量高度计算直播标志和成员列表的位置
    private void layoutViews() {
        // Example with height 1000 px at 2 px/dp: topIconMargin = 120 and bottomIconMargin = 420, so
        // memberMargin = 140 + 420 = 560. If the member list is 300 px tall, bottomSpace = 140, which
        // is less than minBottomSpace = 188, so memberMargin becomes 1000 − 188 − 300 = 512.
        int height = this.getMeasuredHeight();
        int topIconMargin = (int) (height * topRatio);
        int bottomIconMargin = (int) (height * middleRatio);
        int memberMargin = DisplayUtils.dp2px(getContext(), 70) + bottomIconMargin;

        int bottomSpace = height - memberMargin - memberView.getMeasuredHeight();
        int minBottomSpace = DisplayUtils.dp2px(getContext(), 94);
        if (bottomSpace < minBottomSpace) { //距离底部有最小距离要求(94dp)
            memberMargin = height - minBottomSpace - memberView.getMeasuredHeight();
        }

        // The margins are written into the existing layout params, and the itemRoot.requestLayout
        // call at the end applies them.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) inLessonIcon.getLayoutParams();
        layoutParams.topMargin = topIconMargin;

        ViewGroup.MarginLayoutParams bottomParams = (ViewGroup.MarginLayoutParams) inLessonBottomIcon.getLayoutParams();
        // The bottom icon's height is 0.62 of its measured width, so an icon 200 px wide becomes
        // 124 px tall.
        bottomParams.height = (int) (inLessonBottomIcon.getMeasuredWidth() * 0.62);
        bottomParams.topMargin = bottomIconMargin;
        layoutParams = (ViewGroup.MarginLayoutParams) memberView.getLayoutParams();
        layoutParams.topMargin = memberMargin;
        layoutParams = (ViewGroup.MarginLayoutParams) inLessonTopView.getLayoutParams();
        // The top view reaches down to the middle of the bottom icon. With bottomIconMargin 420
        // and an icon 124 px tall, it is 420 + 62 = 482 px high.
        layoutParams.height = bottomIconMargin + bottomParams.height / 2;
        itemRoot.requestLayout();
    }

    private void updateView() {
        // With no stream, video and screen-share views are hidden, and the live decorations and
        // member list are shown.
        if (statusData == null) {
            screenShareLayout.setVisibility(GONE);
            videoContainer.setVisibility(GONE);
            voiceText.setVisibility(GONE);
            inLessonIcon.setVisibility(VISIBLE);
            inLessonBottomIcon.setVisibility(VISIBLE);
            inLessonTopView.setVisibility(VISIBLE);
            avatarImage.setVisibility(GONE);
            screenSharePersonText.setVisibility(GONE);
            screenSharePersonText.setTag("");
            memberView.setVisibility(VISIBLE);
            List<UserStatusData> list = new ArrayList<>();
            // A copy is sorted, so the collection returned by OnlineStatusManager is not
            // reordered.
            list.addAll(OnlineStatusManager.getInstance().getOnlineUsers());
            sortMembers(list);
            // Up to 10 users are all shown with an overflow count of 0. With 15 users, the first 9
            // after sorting are shown and 15 − 9 = 6 is passed as the overflow count.
            if (list.size() <= 10) {
                memberView.setMembers(list, 0);
            } else {
                List<UserStatusData> displayList = list.subList(0, 9);
                int more = list.size() - displayList.size();
                memberView.setMembers(displayList, more);
            }

            itemRoot.setBackgroundColor(0xFF806247);
            // Before the first measure the height is 0, so the margins are computed in the global
            // layout callback. After that they are computed right away.
            if (getMeasuredHeight() == 0) {
                // 注册监听器以便布局完成后再调整间距
                registerLayoutListener();
            } else {
                layoutViews();
            }
        } else {
            // With a stream, the decorations, member list and caption are hidden before the branch
            // below picks what to show.
            inLessonTopView.setVisibility(GONE);
            inLessonIcon.setVisibility(GONE);
            inLessonBottomIcon.setVisibility(GONE);
            voiceText.setVisibility(GONE);
            memberView.setVisibility(GONE);
            screenSharePersonText.setVisibility(GONE);
            screenSharePersonText.setTag("");
            screenShareLayout.setVisibility(GONE);
            itemRoot.setBackgroundColor(0xFF292E33);
            if (OnlineStatusManager.isOffsetUid(statusData.mUid)) {
                // The local user's own share shows the close control instead of a video.
                if (OnlineStatusManager.isSelfOffsetUid(statusData.mUid)) {
                    screenShareLayout.setVisibility(VISIBLE);
                    videoContainer.setVisibility(GONE);
                } else {
                    videoContainer.setVisibility(VISIBLE);
                    if (statusData.mView != null) {
                        SurfaceView meetingSurfaceView = videoContainer.getMeetingSurfaceView();
                        // The surface is re-attached only when the container holds a different
                        // one.
                        if (meetingSurfaceView != statusData.mView) {
                            final SurfaceView sufView = statusData.mView;

                            // A View can have only one parent, and addView throws if it already
                            // has one, so the surface is first removed from any other container.
                            if (sufView.getParent() != null) {
                                ((ViewGroup) sufView.getParent()).removeView(sufView);
                            }
                            videoContainer.addSurfaceView(sufView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        }
                    }

                    // The name is looked up for the sharer uid that OnlineStatusManager returns
                    // for this stream uid.
                    loadScreenSharePerson("" + OnlineStatusManager.toRealUid(statusData.mUid), screenSharePersonText);
                }

            } else {
                videoContainer.setVisibility(VISIBLE);
                SurfaceView meetingSurfaceView = statusData.mView;
                if (meetingSurfaceView != null) {
                    if (meetingSurfaceView.getParent() != null) {
                        ((ViewGroup) meetingSurfaceView.getParent()).removeView(meetingSurfaceView);
                    }
                    videoContainer.addSurfaceView(meetingSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
            }

        }
    }

    /**
     * Notified when the screen-share close control is clicked and the click passes the fast-click
     * check.
     */
    public interface ScreenCloseListener {
        public void onScreenClosed();
    }


    public MeetMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void observeUsers() {
        // The context must be a LifecycleOwner or the cast throws. Changes to the online users
        // redraw the stage only while no stream is set, because only the member list uses them.
        OnlineStatusManager.getInstance().getLiveUsers().observe((LifecycleOwner) getContext(), new Observer<List<UserStatusData>>() {
            @Override
            public void onChanged(@Nullable List<UserStatusData> userStatusData) {
                if (statusData == null) {
                    updateView();
                }
            }
        });
    }

    /**
     * 根据 uid 获取屏幕共享者姓名，并显示
     * @param uid 共享者的 uid
     * @param textView 显示姓名的控件
     */
    private void loadScreenSharePerson(final String uid, final TextView textView) {
        // The tag records the latest requested uid, and updateView clears it. A result for an older
        // request, or one that arrives after the view has moved on, is dropped.
        textView.setTag(uid);
        UserInfoLoader.getInstance(getContext()).load(uid, new UserInfoLoader.Callback() {
            @Override
            public void onSuccess(ContactPersonInfo personInfo) {
                if (ViewUtils.isContextDestroyed(getContext())) {
                    return;
                }
                if (!TextUtils.equals(uid, textView.getTag().toString())) {
                    return;
                }
                // A null result is replaced by a ContactPersonInfo holding only the uid.
                if (personInfo == null) {
                    personInfo = new ContactPersonInfo();
                    personInfo.setUid(uid);
                }
                // The caption is made visible only outside full screen. Its text is the display
                // name followed by the course_online_screen_sharing_now string.
                textView.setVisibility(isFullScreen ? GONE : VISIBLE);
                String strName = uid + getContext().getString(R.string.course_online_screen_sharing_now);
                if (personInfo != null) {
                    strName = personInfo.getShowName() + getContext().getString(R.string.course_online_screen_sharing_now);
                }
                textView.setText(strName);
            }

            @Override
            public void onFailure() {
                if (ViewUtils.isContextDestroyed(getContext())) {
                    return;
                }
                if (!TextUtils.equals(uid, textView.getTag().toString())) {
                    return;
                }
                // On failure the raw uid is shown before a fixed phrase, and the caption's
                // visibility is not changed here.
                String strName = uid + "正在共享屏幕";
                textView.setText(strName);
            }
        });
    }

}
