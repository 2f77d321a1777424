package com.elnoren.mobile.conferencesw.view;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.login.ui.LoginInfoActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.lesson.member.OnlineStatusManager;
import io.agora.rtc.IRtcEngineEventHandler.AudioVolumeInfo;
import standin.ContactRoutes;
import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetViewsTest {
    @Rule
    public StandInRule standIn = new StandInRule();
    private OnlineStatusManager manager;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        StandInRule.signIn("1001", "1001", "Ann");
        OnlineStatusManager.getInstance().reset();
        manager = OnlineStatusManager.getInstance();
        activity = Robolectric.setupActivity(FragmentActivity.class);
        standIn.server.area(ContactRoutes.class).addUser("1002", "1002", "Bob", null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainViewShowsNinePlusMoreOrTheSelectedMember() throws Exception {
        for (int uid = 1012; uid > 1000; uid--) {
            manager.addUserByUid(uid);
        }
        final MeetMainView view = new MeetMainView(activity);
        activity.setContentView(view);
        manager.notifyUsersChanged();
        idle();
        assertEquals(10, view.memberView.getChildCount());
        assertEquals("更多3人", view.memberView.moreText.getText().toString());
        assertEquals("(我)", ((MainMemberItemView) view.memberView.getChildAt(0)).roleText.getText().toString());
        manager.removeByUid(1012);
        manager.removeByUid(1011);
        manager.notifyUsersChanged();
        idle();
        assertEquals(10, view.memberView.getChildCount());
        assertNull(view.memberView.moreText.getParent());

        view.setStatusData(status(OnlineStatusManager.UID_OFFSET + 1001));
        assertEquals(View.VISIBLE, view.screenShareLayout.getVisibility());
        UserStatusData bob = manager.getUserByUid(1002);
        bob.mView = new SurfaceView(activity);
        view.setStatusData(bob);
        assertEquals(View.GONE, view.screenShareLayout.getVisibility());
        assertEquals(View.GONE, view.memberView.getVisibility());
        assertSame(bob.mView, view.videoContainer.getMeetingSurfaceView());

        view.setStatusData(status(OnlineStatusManager.UID_OFFSET + 1002));
        StandInRule.await(() -> "Bob正在共享屏幕".equals(view.screenSharePersonText.getText().toString()));
        assertEquals(1, view.videoContainer.getChildCount());
    }

    @Test
    public void memberStripShowsInsideThePane() {
        for (int uid = 1005; uid > 1000; uid--) {
            manager.addUserByUid(uid);
        }
        MeetMainView view = new MeetMainView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 313));
        manager.notifyUsersChanged();
        idle();
        View item = view.memberView.getChildAt(0);
        assertEquals(((ViewGroup) item).getChildAt(0).getMeasuredHeight(), item.getHeight());
        assertTrue(view.memberView.getTop() >= 0 && view.memberView.getBottom() <= view.getHeight());
    }

    private UserStatusData status(int uid) {
        UserStatusData data = new UserStatusData();
        data.setUid(uid);
        data.mView = new SurfaceView(activity);
        return data;
    }

    @Test
    public void gridTileShowsVideoOrAvatarAndTheRoleIcon() {
        OnlineStatusManager.setHostPuid("1002");
        UserStatusData bob = manager.addUserByUid(1002);
        MeetGridItemView tile = new MeetGridItemView(activity);
        activity.setContentView(tile);
        tile.setStatusData(bob);
        assertEquals(View.VISIBLE, tile.roleIcon.getVisibility());
        assertEquals(R.drawable.icon_course_order, shadowOf(tile.roleIcon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, tile.avatarImage.getVisibility());

        MeetMainView main = new MeetMainView(activity);
        bob.mView = new SurfaceView(activity);
        main.setStatusData(bob);
        bob.appendStatus(4);
        idle();
        assertEquals(View.GONE, tile.avatarImage.getVisibility());
        assertSame(bob.mView, tile.surfaceContainer.getMeetingSurfaceView());
        assertNull(main.videoContainer.getMeetingSurfaceView());
        bob.appendStatus(1);
        idle();
        assertEquals(View.VISIBLE, tile.avatarImage.getVisibility());
        assertEquals(View.GONE, tile.surfaceContainer.getVisibility());
    }

    @Test
    public void memberTileShowsNameAndSpeakingRingAndOpensTheProfile() throws Exception {
        final MainMemberItemView item = new MainMemberItemView(activity);
        UserStatusData bob = manager.addUserByUid(1002);
        item.setStatusData(bob);
        StandInRule.await(() -> "Bob".equals(item.nameText.getText().toString()));
        AudioVolumeInfo info = new AudioVolumeInfo();
        info.volume = 30;
        bob.setAudioVolumeInfo(info);
        idle();
        assertEquals(R.drawable.bg_lesson_member_avater, shadowOf(item.avatarContainer.getBackground()).getCreatedFromResId());

        item.avatarContainer.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1002", started.getStringExtra("puid"));
    }
}
