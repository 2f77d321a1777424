/*
 * Checks the meeting views MeetMainView, MeetGridItemView and MainMemberItemView against member
 * data held in the OnlineStatusManager singleton and user names served through ContactRoutes.
 * setUp signs in user 1001 and empties the singleton, so members from earlier tests are gone, then
 * puts Bob (1002) on the server. Views apply changes on the main looper, so tests call idle()
 * after each change. Name answers are posted to that looper later, which StandInRule.await and
 * awaitAnswer wait for. Several tests bind a view twice and check that an answer for the first
 * binding does not land on the second.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.base.contacts.data.cache.ContactLocalCache;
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
        // The singleton outlives each test, so it is emptied before any member is added or any
        // view is built.
        OnlineStatusManager.getInstance().reset();
        manager = OnlineStatusManager.getInstance();
        activity = Robolectric.setupActivity(FragmentActivity.class);
        standIn.server.area(ContactRoutes.class).addUser("1002", "1002", "Bob", null);
    }

    private static void idle() {
        // Runs every task queued on the main looper, which is where the views apply member, status
        // and name changes in these tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, without running it, until the user info answer for the puid is queued on the main thread. */
    private static void awaitAnswer(String puid) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The cached person shows the server has answered; a non-idle looper shows the callback is
        // queued but not yet run, so the test can change the view first. After ten seconds the
        // loop gives up without failing, and the later assertions report the problem.
        while ((ContactLocalCache.getInstance(RuntimeEnvironment.getApplication()).findPersonByPuid(puid) == null
                || shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    public void mainViewShowsNinePlusMoreOrTheSelectedMember() throws Exception {
        // Adds twelve members, 1012 down to 1001, so the strip has more than nine to show.
        for (int uid = 1012; uid > 1000; uid--) {
            manager.addUserByUid(uid);
        }
        final MeetMainView view = new MeetMainView(activity);
        activity.setContentView(view);
        manager.notifyUsersChanged();
        idle();
        // Ten children are nine member tiles plus the more label, whose count is 12 − 9 = 3.
        assertEquals(10, view.memberView.getChildCount());
        assertEquals("更多3人", view.memberView.moreText.getText().toString());
        // The signed-in user 1001 comes first even though it was added last.
        assertEquals("(我)", ((MainMemberItemView) view.memberView.getChildAt(0)).roleText.getText().toString());
        // With two members removed, ten remain and all ten get tiles, so the more label is
        // detached from the strip, not merely hidden.
        manager.removeByUid(1012);
        manager.removeByUid(1011);
        manager.notifyUsersChanged();
        idle();
        assertEquals(10, view.memberView.getChildCount());
        assertNull(view.memberView.moreText.getParent());

        // UID_OFFSET plus a member's uid is treated as that member's screen share, which brings up
        // the share layout.
        view.setStatusData(status(OnlineStatusManager.UID_OFFSET + 1001));
        assertEquals(View.VISIBLE, view.screenShareLayout.getVisibility());
        UserStatusData bob = manager.getUserByUid(1002);
        // Bob gets his own SurfaceView; showing him hides both the share layout and the member
        // strip and moves that very view into videoContainer.
        bob.mView = new SurfaceView(activity);
        view.setStatusData(bob);
        assertEquals(View.GONE, view.screenShareLayout.getVisibility());
        assertEquals(View.GONE, view.memberView.getVisibility());
        assertSame(bob.mView, view.videoContainer.getMeetingSurfaceView());

        view.setStatusData(status(OnlineStatusManager.UID_OFFSET + 1002));
        // The sharer's name comes from a lookup, so the text is awaited; a single child in
        // videoContainer shows that Bob's surface was replaced, not kept beside the share.
        StandInRule.await(() -> "Bob正在共享屏幕".equals(view.screenSharePersonText.getText().toString()));
        assertEquals(1, view.videoContainer.getChildCount());
    }

    @Test
    public void memberStripShowsInsideThePane() {
        for (int uid = 1005; uid > 1000; uid--) {
            manager.addUserByUid(uid);
        }
        MeetMainView view = new MeetMainView(activity);
        // The pane is fixed at 313 pixels; the checks are that each tile is as tall as its first
        // child measures and that the strip lies inside the pane.
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 313));
        manager.notifyUsersChanged();
        idle();
        View item = view.memberView.getChildAt(0);
        assertEquals(((ViewGroup) item).getChildAt(0).getMeasuredHeight(), item.getHeight());
        assertTrue(view.memberView.getTop() >= 0 && view.memberView.getBottom() <= view.getHeight());
    }

    @Test
    @Config(instrumentedPackages = "com.elnoren.mobile.conferencesw.UserStatusData") // its times follow the test clock
    public void overviewPutsTheLatestUnmutedFirstAtAnyTime() {
        manager.addUserByUid(1002); // never unmuted
        SystemClock.setCurrentTimeMillis(1797621729659L); // 18 Dec 2026
        // Carol's status changes happen on the test clock set just above. The tile tag holds the
        // uid, so 1003 in the first tile means Carol was put ahead of Bob.
        UserStatusData carol = manager.addUserByUid(1003);
        carol.appendStatus(2);
        carol.removeStatus(2);
        MeetMainView view = new MeetMainView(activity);
        activity.setContentView(view);
        idle();
        assertEquals(1003, ((MainMemberItemView) view.memberView.getChildAt(0)).avatarContainer.getTag());
    }

    @Test
    public void overviewPlacesTheLiveIconsOnceMeasured() {
        MeetMainView view = new MeetMainView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
        idle();
        // The icon positions exist only after layout of the 500-pixel pane, which is why idle()
        // runs before getTop is read.
        assertEquals(60, view.inLessonIcon.getTop());
        assertEquals(210, view.inLessonBottomIcon.getTop());
    }

    @Test
    public void aSharerNameArrivingAfterTheShareDoesNotShow() throws Exception {
        MeetMainView view = new MeetMainView(activity);
        // The share is bound and cleared at once, so the name answer for 1002 arrives while
        // nothing is bound; the sharer text must stay gone.
        view.setStatusData(status(OnlineStatusManager.UID_OFFSET + 1002));
        view.setStatusData(null);
        awaitAnswer("1002");
        idle();
        assertEquals(View.GONE, view.screenSharePersonText.getVisibility());
    }

    private UserStatusData status(int uid) {
        // Builds a UserStatusData that is never added to the manager, with its own SurfaceView,
        // for binding views directly.
        UserStatusData data = new UserStatusData();
        data.setUid(uid);
        data.mView = new SurfaceView(activity);
        return data;
    }

    private UserStatusData status(int uid, String puid) {
        // Adds a puid so that a view with no member for the uid looks the user up by puid.
        UserStatusData data = status(uid);
        data.setPuid(puid);
        return data;
    }

    @Test
    public void gridTileShowsVideoOrAvatarAndTheRoleIcon() {
        // Making 1002 the host is what gives Bob's tile the icon_course_order role icon.
        OnlineStatusManager.setHostPuid("1002");
        UserStatusData bob = manager.addUserByUid(1002);
        MeetGridItemView tile = new MeetGridItemView(activity);
        activity.setContentView(tile);
        tile.setStatusData(bob);
        assertEquals(View.VISIBLE, tile.roleIcon.getVisibility());
        assertEquals(R.drawable.icon_course_order, shadowOf(tile.roleIcon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, tile.avatarImage.getVisibility());

        // Bob is bound to the main view as well; after status 4 is added, his surface is in the
        // grid tile and the main view's container is left empty.
        MeetMainView main = new MeetMainView(activity);
        bob.mView = new SurfaceView(activity);
        main.setStatusData(bob);
        bob.appendStatus(4);
        idle();
        assertEquals(View.GONE, tile.avatarImage.getVisibility());
        assertSame(bob.mView, tile.surfaceContainer.getMeetingSurfaceView());
        assertNull(main.videoContainer.getMeetingSurfaceView());
        // Adding status 1 sends the tile back to the avatar, with its video container gone.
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
        // A volume of 30 on Bob's data, once the looper runs, gives the avatar the
        // bg_lesson_member_avater background.
        AudioVolumeInfo info = new AudioVolumeInfo();
        info.volume = 30;
        bob.setAudioVolumeInfo(info);
        idle();
        assertEquals(R.drawable.bg_lesson_member_avater, shadowOf(item.avatarContainer.getBackground()).getCreatedFromResId());

        // Tapping the avatar starts LoginInfoActivity with Bob's puid 1002.
        item.avatarContainer.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1002", started.getStringExtra("puid"));
    }

    @Test
    public void aReboundMemberTileDropsTheEarlierUsersName() throws Exception {
        ContactRoutes contacts = standIn.server.area(ContactRoutes.class);
        contacts.addUser("1003", "1003", "Carol", null);
        final MainMemberItemView item = new MainMemberItemView(activity);
        item.setStatusData(manager.addUserByUid(1002));
        awaitAnswer("1002");
        // While the lock is held, the rebound tile must already show an empty name rather than
        // Bob's from the first binding; Carol's name arrives only after release.
        synchronized (contacts) { // holds Carol's answer back
            item.setStatusData(manager.addUserByUid(1003));
            idle();
            assertEquals("", item.nameText.getText().toString());
        }
        StandInRule.await(() -> "Carol".equals(item.nameText.getText().toString()));
    }

    @Test
    public void aGridTileClearedOrReboundDropsTheEarlierLookup() throws Exception {
        MeetGridItemView tile = new MeetGridItemView(activity);
        activity.setContentView(tile);
        tile.setStatusData(status(1002, "1002")); // no member yet, so the user info is loaded
        tile.setStatusData(null);
        awaitAnswer("1002");
        idle();

        // In the second case the tile is bound to 1004, which needs a lookup, and then to Carol,
        // who is a member. Dan's late answer must neither rename the tile nor replace Carol's
        // member data, so both still carry 1003.
        standIn.server.area(ContactRoutes.class).addUser("1004", "1004", "Dan", null);
        UserStatusData carol = manager.addUserByUid(1003);
        tile.setStatusData(status(1004, "1004"));
        tile.setStatusData(carol);
        awaitAnswer("1004");
        idle();
        assertEquals("1003", tile.micNameView.nameText.getText().toString());
        assertEquals("1003", carol.getLessonMember().getPuid());
    }
}
