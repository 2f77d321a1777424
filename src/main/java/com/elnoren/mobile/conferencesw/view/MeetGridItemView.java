/*
 * Renders one participant in the meeting grid as either a video surface or a round avatar, plus a
 * role icon and a mic-and-name view. setStatusData unregisters the shared observer from the
 * previous data, stores the new data and calls bindStatus. bindStatus registers that observer on
 * the data's status LiveData, so every status change reruns updateVideoView. The name and avatar
 * come from the LessonMember cached on the data, or else from UserInfoLoader, whose result is
 * cached back onto the data. Detaching from the window also unregisters the observer.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.study.contacts.ContactPersonInfo;

import common.app.contacts.user.info.UserInfoLoader;
import app.lesson.member.OnlineStatusManager;
import common.lib.util.ViewUtils;

/**
 * 网格列表布局,每个item包含头像,图像,麦克风
 */
public class MeetGridItemView extends RelativeLayout {
    /*包含MicStatusWithNameView*/
    MicStatusWithNameView micNameView;
    RoundedImageView avatarImage;

    ImageView roleIcon;
    MeetSurfaceViewContainer surfaceContainer;
    /**
     * The currently bound participant; null keeps the item hidden.
     */
    private UserStatusData statusData;
    /**
     * Created once in initView and reused for every bind, so the same instance can be removed from
     * the old LiveData on rebind and on detach.
     */
    private Observer<UserStatusData> statusObserver;

    public MeetGridItemView(Context context) {
        // Delegates to the two-argument constructor, which is the one that calls initView.
        this(context, null);
    }

    private void bindStatus() {
        if (statusData == null) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);

            micNameView.micStatusView.setNomalStaus(true);
            micNameView.micStatusView.setUserId(statusData.mUid);
            // The context must be a LifecycleOwner or the cast throws. updateVideoView is also
            // called directly so the item is drawn before the observer fires.
            statusData.getLiveDataStatus().observe((LifecycleOwner) getContext(), statusObserver);
            updateVideoView();
            loadAvatar();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Only a later setStatusData call registers the observer again.
        if (statusData != null) {
            statusData.getLiveDataStatus().removeObserver(statusObserver);
        }
        super.onDetachedFromWindow();
    }

    public void setStatusData(UserStatusData data) {

        // Unregistering first stops the previous participant's updates from redrawing this item
        // once it shows someone else.
        if (statusData != null) {
            statusData.getLiveDataStatus().removeObserver(statusObserver);
        }
        statusData = data;
        bindStatus();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View parentView = inflater.inflate(R.layout.meeting_next_page_fragment_item, this);
        avatarImage = parentView.findViewById(R.id.roundImage);
        micNameView = parentView.findViewById(R.id.vg_mic_name);
        roleIcon = parentView.findViewById(R.id.iv_role);
        micNameView.setFrom(2);
        surfaceContainer = parentView.findViewById(R.id.rl_surface);

        setBackgroundColor(0xFF25282E);
        statusObserver = new Observer<UserStatusData>() {
            @Override
            public void onChanged(@Nullable UserStatusData userStatusData) {
                updateVideoView();
            }
        };

    }

    public MeetGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The requested puid is stored as the name view's tag. Callbacks are ignored unless the item is
     * still bound to that puid, because it may have been rebound, or cleared, since.
     */
    private void loadUserInfoFromServer() {

        final String puid = statusData.getPuid();
        micNameView.nameText.setTag(puid);
        UserInfoLoader.getInstance(getContext()).load(puid, new UserInfoLoader.Callback() {
            @Override
            public void onSuccess(ContactPersonInfo personInfo) {
                if (ViewUtils.isContextDestroyed(getContext())) {
                    return;
                }
                // Staleness is checked against the puid of the currently bound data. A cleared
                // item, whose data is null, also drops the result.
                if (statusData == null || !TextUtils.equals(puid, statusData.getPuid())) {
                    return;
                }

                if (personInfo == null) {
                    personInfo = new ContactPersonInfo();
                    personInfo.setUid(puid);
                }
                // OnlineStatusManager builds the member from the puid and it is stored on the
                // data. The next loadAvatar for the same data can then use the cache, provided the
                // member has a username.
                LessonMember member = OnlineStatusManager.getInstance().buildLessonMember(puid);
                statusData.setLessonMember(member);
                ViewUtils.loadImage(getContext(), member.getPic(), avatarImage, R.drawable.icon_user_head_portrait);
                micNameView.nameText.setText(member.getUsername());
            }

            @Override
            public void onFailure() {
                if (ViewUtils.isContextDestroyed(getContext())) {
                    return;
                }
                if (statusData == null || !TextUtils.equals(puid, statusData.getPuid())) {
                    return;
                }

                // On failure, a ContactPersonInfo holding only the puid supplies the picture and
                // the display name.
                ContactPersonInfo personInfo = new ContactPersonInfo();
                personInfo.setUid(puid);
                ViewUtils.loadImage(getContext(), personInfo.getPic(), avatarImage, R.drawable.icon_user_head_portrait);
                micNameView.nameText.setText(personInfo.getShowName());
            }
        });
    }

    private void loadAvatar() {
        LessonMember member = statusData.getLessonMember();
        // The cached member is used only when it has a non-empty username. Otherwise, or when
        // nothing is cached, the info is fetched.
        if (member != null && !TextUtils.isEmpty(member.getUsername())) {
            ViewUtils.loadImage(getContext(), member.getPic(), avatarImage, R.drawable.icon_user_head_portrait);
            micNameView.nameText.setText(member.getUsername());
        } else {
            loadUserInfoFromServer();
        }
    }

    private void updateVideoView() {
        int role = statusData.getRole();
        // The icon is hidden first, so roles other than 1 and 2 show none. Role 2 gets
        // icon_course_order and role 1 gets icon_course_teacher.
        roleIcon.setVisibility(GONE);
        if (role == 2) {
            roleIcon.setVisibility(VISIBLE);
            roleIcon.setImageResource(R.drawable.icon_course_order);
        } else if (role == 1) {
            roleIcon.setVisibility(VISIBLE);
            roleIcon.setImageResource(R.drawable.icon_course_teacher);
        }
        // The avatar replaces the video when status 1 is set or the data has no surface view.
        if (statusData.containStatus(1) || statusData.mView == null) {
            avatarImage.setVisibility(VISIBLE);
            surfaceContainer.setVisibility(GONE);
        } else {
            avatarImage.setVisibility(GONE);
            surfaceContainer.setVisibility(VISIBLE);
            SurfaceView meetingSurfaceView = surfaceContainer.getMeetingSurfaceView();
            // The surface is swapped only when it differs from the one already in the container,
            // so repeated status updates for the same stream leave it attached.
            if (meetingSurfaceView != statusData.mView) {
                surfaceContainer.removeSurfaceView();
                meetingSurfaceView = statusData.mView;
                // 先从原来的容器中移除,再添加到当前容器
                if (meetingSurfaceView.getParent() != null) {
                    ((ViewGroup) meetingSurfaceView.getParent()).removeView(meetingSurfaceView);
                }
                surfaceContainer.addSurfaceView(meetingSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
    }



}
