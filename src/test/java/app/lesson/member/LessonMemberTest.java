/*
 * Drives LessonMemberFragment inside a Robolectric FragmentActivity against lesson "7" on the
 * StandInRule server, signed in as puid 1001. setUp resets the shared OnlineStatusManager so that
 * users do not leak between tests. It makes 1001 the host of a three-member lesson and gives every
 * member a contact name. Each test calls open(), which waits for the expected row count. The test
 * then acts on views or on lessonManager and reads back both the fragment's views and the lesson's
 * lists on the server.
 */
package app.lesson.member;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.agora.rtc.IRtcEngineEventHandler.AudioVolumeInfo;
import standin.ContactRoutes;
import standin.LessonRoutes;
import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LessonMemberTest {
    @Rule
    public StandInRule standIn = new StandInRule();
    private LessonRoutes.Lesson lesson;
    private ContactRoutes contacts;
    private FragmentActivity activity;
    private LessonMemberFragment fragment;

    @Before
    public void setUp() throws Exception {
        StandInRule.signIn("1001", "1001", "Ann");
        OnlineStatusManager.getInstance().reset();
        lesson = standIn.server.area(LessonRoutes.class).lesson("7");
        lesson.hostPuid = "1001";
        lesson.memberPuids.addAll(Arrays.asList("1001", "1002", "1003"));
        contacts = standIn.server.area(ContactRoutes.class);
        contacts.addUser("1001", "1001", "Ann", null);
        contacts.addUser("1002", "1002", "Bob", null);
        contacts.addUser("1003", "1003", "Carol", null);
    }

    private void open(final int members) throws Exception {
        // Points the shared LessonOnlineManager at lesson "7", the lesson seeded in setUp, before
        // the fragment exists.
        LessonOnlineManager.getInstance(RuntimeEnvironment.getApplication()).lessonId = "7";
        activity = Robolectric.setupActivity(FragmentActivity.class);
        fragment = new LessonMemberFragment();
        // commitNow adds the fragment synchronously, so its views exist by the time await starts
        // checking the adapter.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        StandInRule.await(() -> fragment.memberAdapter.getItemCount() == members);
        idle(100);
    }

    private static void idle(long ms) {
        // Advances the clock of Robolectric's paused main looper and runs every task that falls
        // due within ms. Work on other threads is not advanced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String row(int position) {
        return ((TextView) fragment.memberList.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_member_name)).getText().toString();
    }

    private ViewGroup menu(int position) {
        // The menu is the right-hand swipe container of the SwipeRecyclerView row. Each of its
        // children is one menu item, and that item's first child is its TextView.
        return fragment.memberList.findViewHolderForAdapterPosition(position).itemView.findViewById(com.yanzhenjie.recyclerview.R.id.swipe_right);
    }

    private List<String> menuTexts(int position) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < menu(position).getChildCount(); i++) {
            texts.add(((TextView) ((ViewGroup) menu(position).getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return texts;
    }

    private void tapMenu(int position, int index) {
        idle(1000);
        menu(position).getChildAt(index).performClick();
    }

    @Test
    public void membersShowWithTheCountCappedAt500() throws Exception {
        lesson.memberPuids.remove("1001"); // the user's own name is looked up all the same
        open(3);
        assertEquals("成员(3)", fragment.membersTab.getText().toString());
        assertEquals("Ann", row(0));
        assertEquals("Bob", row(1));
        assertEquals(View.VISIBLE, fragment.bottomLayout.getVisibility());
        // The 2 remaining members plus 498 new ones make 500 member puids. With the user's own row
        // the adapter holds 501 items, and the tab shows "500+" instead of the count.
        for (int i = 0; i < 498; i++) {
            lesson.memberPuids.add(String.valueOf(2000 + i));
        }
        fragment.lessonManager.loadMembers();
        StandInRule.await(() -> fragment.memberAdapter.getItemCount() == 501);
        assertEquals("成员(500+)", fragment.membersTab.getText().toString());
    }

    @Test
    public void searchAndFilterNarrowTheListOrShowNoResult() throws Exception {
        open(3);
        fragment.searchBar.performClick();
        assertEquals(View.VISIBLE, fragment.searchBarLayout.getVisibility());
        assertEquals(View.GONE, fragment.bottomLayout.getVisibility());
        fragment.searchInput.setText("Car");
        assertEquals(1, fragment.memberAdapter.getItemCount());
        // "Car" matches only Carol, whose mUid is 1003, the same number as her puid.
        assertEquals(1003, fragment.memberAdapter.getItem(0).mUid);
        fragment.searchInput.setText("zz");
        assertEquals(0, fragment.memberAdapter.getItemCount());
        assertEquals(View.VISIBLE, fragment.noSearchDataView.getVisibility());
        // The first back press closes the search, returns false and restores all three rows and
        // the bottom bar. Only the second back press returns true.
        assertEquals(false, fragment.handleBackPressed());
        assertEquals(3, fragment.memberAdapter.getItemCount());
        assertEquals(View.GONE, fragment.noSearchDataView.getVisibility());
        assertEquals(View.VISIBLE, fragment.bottomLayout.getVisibility());
        assertEquals(true, fragment.handleBackPressed());
    }

    @Test
    public void hostMarksAndUnmarksATeacherAndRemovesAMember() throws Exception {
        open(3);
        // Position 1 is Bob, a plain member, so the host sees both entries. The first entry
        // toggles the teacher mark, and its text changes after each toggle.
        assertEquals(Arrays.asList("设为授课老师", "移出课堂"), menuTexts(1));
        tapMenu(1, 0);
        StandInRule.await(() -> OnlineStatusManager.getRoleByUid(1002) == 1);
        assertEquals(Collections.singletonList("1002"), lesson.assistantPuids);
        idle(100);
        assertEquals(Arrays.asList("取消授课老师", "移出课堂"), menuTexts(1));
        tapMenu(1, 0);
        StandInRule.await(() -> OnlineStatusManager.getRoleByUid(1002) == 0);
        assertEquals(0, lesson.assistantPuids.size());
        // The second entry removes Bob: the row count and the tab drop to 2, and the server's
        // member list keeps 1001 and 1003 in that order.
        tapMenu(1, 1);
        StandInRule.await(() -> fragment.memberAdapter.getItemCount() == 2);
        assertEquals("成员(2)", fragment.membersTab.getText().toString());
        assertEquals(Arrays.asList("1001", "1003"), lesson.memberPuids);
    }

    @Test
    public void aStudentGetsNoMenuAndATeacherOnlyRemovesStudents() throws Exception {
        // With 1003 as host, the signed-in 1001 is neither host nor assistant. Bob's row therefore
        // has no menu entries and the bottom bar is hidden.
        lesson.hostPuid = "1003";
        open(3);
        assertEquals(0, menu(1).getChildCount());
        assertEquals(View.GONE, fragment.bottomLayout.getVisibility());
        // Once 1001 is an assistant and the members are reloaded, the bottom bar returns. Bob, a
        // plain member, can then only be removed, and Carol, the host, gets no menu.
        lesson.assistantPuids.add("1001");
        fragment.lessonManager.loadMembers();
        StandInRule.await(() -> fragment.bottomLayout.getVisibility() == View.VISIBLE);
        idle(100);
        assertEquals(Collections.singletonList("移出课堂"), menuTexts(1));
        assertEquals(0, menu(2).getChildCount());
    }

    @Test
    public void speakingLabelNamesTheSpeakersAndClearsAfterSilence() throws Exception {
        open(3);
        contacts.addUser("1004", "1004", "Dan", null);
        contacts.addUser("1005", "1005", "Eve", null);
        // 1004 at 50 and 1005 at 60 enter the speaking label, but 1003 at 10 does not. The label
        // shows raw uids first and switches to names once the lookups finish. The two speakers,
        // who are not lesson members, raise the tab to 5.
        report(1004, 50, 1005, 60, 1003, 10);
        assertEquals("正在发言：1004,1005", fragment.speakerView.getText().toString());
        assertEquals("成员(5)", fragment.membersTab.getText().toString());
        StandInRule.await(() -> "正在发言：Dan,Eve".equals(fragment.speakerView.getText().toString()));
        StandInRule.await(() -> "Dan".equals(OnlineStatusManager.getInstance().getUserByUid(1004).getLessonMember().getUsername()));
        report(1003, 10);
        // After a report where no one reaches the speaking level, the label still names Dan and
        // Eve at 1900 ms and is emptied by 2100 ms. The clear therefore happens between those two
        // times.
        idle(1900);
        assertEquals("正在发言：Dan,Eve", fragment.speakerView.getText().toString());
        idle(200);
        assertEquals("正在发言：", fragment.speakerView.getText().toString());
    }

    /**
     * Takes the arguments as uid and volume pairs; an odd trailing value is dropped by the integer
     * division. The event goes straight to the fragment's handler with a total volume of 0.
     */
    private void report(int... uidVolumes) {
        AudioVolumeInfo[] infos = new AudioVolumeInfo[uidVolumes.length / 2];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new AudioVolumeInfo();
            infos[i].uid = uidVolumes[2 * i];
            infos[i].volume = uidVolumes[2 * i + 1];
        }
        fragment.lessonManager.rtcEventHandler.onAudioVolumeIndication(infos, 0);
    }

    @Test
    public void quitLeavesTheLesson() throws Exception {
        open(3);
        fragment.quitView.performClick();
        // Quitting finishes the activity and clears the host puid at once. The server's member
        // list is only checked with await.
        assertTrue(activity.isFinishing());
        assertNull(OnlineStatusManager.getHostPuid());
        StandInRule.await(() -> !lesson.memberPuids.contains("1001"));
    }
}
