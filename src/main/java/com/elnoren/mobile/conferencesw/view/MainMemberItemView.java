/*
 * Shows one meeting member as an avatar, a name and an optional role label in parentheses.
 * setStatusData hides the item for null data. Otherwise it builds the label, makes the avatar open
 * LoginInfoActivity for the member's uid, then calls bindVolumeStatus and loadUserInfo.
 * bindVolumeStatus stores the uid as the avatarContainer tag and observes the member's status
 * LiveData to switch a highlight background behind the avatar. loadUserInfo fills the name and
 * picture asynchronously. Both callbacks compare their uid with that tag, so a reused item only
 * shows data for the member it is currently bound to.
 */
package com.elnoren.mobile.conferencesw.view;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.makeramen.roundedimageview.RoundedImageView;

import common.app.contacts.user.info.UserInfoLoader;
import app.lesson.member.OnlineStatusManager;
import common.lib.util.ViewUtils;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 主会场布局
 */
public class MainMemberItemView extends RelativeLayout {
    /**
     * The bound uid is stored as a tag on avatarContainer so that volume observers and user lookups
     * from earlier binds can detect that the item now shows someone else.
     */
    RoundedImageView avatarImage;
    TextView nameText;
    TextView roleText;
    ViewGroup avatarContainer;

    public MainMemberItemView(Context context) {
        super(context);
        initView();
    }

    /**
     * The role label's visibility, the name's line count and the avatar click listener are reset
     * on every bind, so a reused item does not keep the previous member's label or click target.
     */
    public void setStatusData(final UserStatusData data) {
        // Null data hides the item and drops the avatar click listener; the uid tag is left as it
        // was.
        if (data == null) {
            setVisibility(GONE);
            avatarContainer.setOnClickListener(null);
        } else {
            setVisibility(VISIBLE);
            boolean isMe = data.getUid() == OnlineStatusManager.getInstance().selfUid;
            int role = data.getRole();
            // By default the name may wrap to two lines and the label is hidden. Each case below
            // that adds label text shows the label and limits the name to one line to leave it
            // room.
            nameText.setMaxLines(2);
            roleText.setVisibility(GONE);
            avatarContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String puid;
                    puid = data.mUid + "";
                    if (!TextUtils.isEmpty(puid)) {
                        LoginInfoActivity.start(getContext(), "", puid);
                    }
                }
            });
            String roleStr;
            StringBuilder strBuilder = new StringBuilder();
            // For the local user with role 2, the builder collects the course_online_course_me
            // string, a comma and the course_online_teacher string, giving a label of the form
            // "(me,teacher)". Another member with role 1 gets only the assistant string in
            // parentheses.
            if (isMe) {
                roleText.setVisibility(VISIBLE);
                nameText.setMaxLines(1);
                roleStr = getResources().getString(R.string.course_online_course_me);
                strBuilder.append(roleStr);
                if (role > 0) {
                    strBuilder.append(",");
                }
            }
            if (role == 2) {
                roleStr = getResources().getString(R.string.course_online_teacher);
                strBuilder.append(roleStr);
                roleText.setVisibility(VISIBLE);
                nameText.setMaxLines(1);
            } else if (role == 1) {
                roleStr = getResources().getString(R.string.course_online_assistant);
                strBuilder.append(roleStr);
                roleText.setVisibility(VISIBLE);
                nameText.setMaxLines(1);
            }
            // The text is set in every case, but for another member with a role other than 1 or 2
            // the label stays hidden.
            roleText.setText("(" + strBuilder.toString() + ")");
            // Members with status 2 start with no avatar background; the volume observer applies
            // the same rule on later updates.
            if (data.containStatus(2)) {
                avatarContainer.setBackgroundResource(0);
            }
            // bindVolumeStatus must run before loadUserInfo, because it stores the uid tag that
            // the user-info callbacks compare against.
            bindVolumeStatus(data);
            loadUserInfo(data);
        }
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View parentView = inflater.inflate(R.layout.course_online_mian_member_item, null);
        avatarContainer = parentView.findViewById(R.id.rl_avatar);
        avatarImage = parentView.findViewById(R.id.iv_avatar);
        nameText = parentView.findViewById(R.id.tvName);
        roleText = parentView.findViewById(R.id.tvRole);
        roleText.setVisibility(GONE);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.RIGHT_OF);
        addView(parentView, params);
    }

    public MainMemberItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MainMemberItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void bindVolumeStatus(final UserStatusData data) {

        final int uid = data.mUid;
        avatarContainer.setTag(uid);
        // 仅监听音量来判断, 发言状态
        if (data != null) {
            // The context must be a LifecycleOwner or the cast throws. The observer follows that
            // owner's lifecycle, not this view's, and a new one is added on every bind.
            data.getLiveDataStatus().observe((LifecycleOwner) getContext(), new Observer<UserStatusData>() {
                @Override
                public void onChanged(@Nullable UserStatusData data) {
                    // Observers from earlier binds return here once the tag holds a different uid,
                    // so only the current member drives the background.
                    if (uid != (Integer) avatarContainer.getTag()) {
                        return;
                    }
                    if (data.containStatus(2)) {
                        avatarContainer.setBackgroundResource(0);
                    } else {
                        IRtcEngineEventHandler.AudioVolumeInfo volumeInfo = data.getAudioVolumeInfo();
                        if (volumeInfo != null) {
                            // Volume below 20 clears the highlight, and 20 or more shows
                            // bg_lesson_member_avater. For example, 15 gives no background and 35
                            // the highlight. Missing volume info also clears it.
                            if (volumeInfo.volume < 20) {
                                avatarContainer.setBackgroundResource(0);
                            } else {
                                avatarContainer.setBackgroundResource(R.drawable.bg_lesson_member_avater);
                            }
                        } else {
                            avatarContainer.setBackgroundResource(0);
                        }
                    }
                }
            });
        }

    }

    /**
     * The user lookup is asynchronous. A result is applied only while the context is alive and the
     * item is still bound to the requested uid (the avatarContainer tag). On failure the item falls
     * back to the default avatar with the uid shown as the name.
     */
    private void loadUserInfo(final UserStatusData data) {

        final String uid = data.mUid + "";

        UserInfoLoader.getInstance(getContext()).load(uid, new UserInfoLoader.Callback() {
            @Override
            public void onSuccess(ContactPersonInfo personInfo) {
                if (ViewUtils.isContextDestroyed(getContext())) {
                    return;
                }
                // The Integer tag is compared as text, for example tag 1024 becomes "1024". A
                // mismatch means the item was rebound while the lookup was running.
                if (!TextUtils.equals(uid, avatarContainer.getTag() + "")) {
                    return;
                }

                ViewUtils.loadImage(getContext(), personInfo.getPic(), avatarImage, R.drawable.icon_user_head_portrait);
                nameText.setText(personInfo.getShowName());
            }

            @Override
            public void onFailure() {
                if (ViewUtils.isContextDestroyed(getContext())) {
                    return;
                }
                if (!TextUtils.equals(uid, avatarContainer.getTag() + "")) {
                    return;
                }

                ViewUtils.loadImage(getContext(), "", avatarImage, R.drawable.icon_user_head_portrait);
                nameText.setText(uid);
            }
        });
    }

}
