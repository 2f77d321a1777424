/*
 * Tests OnlineStatusManager directly, signed in as puid 1001, with the shared instance reset
 * before each test. It covers how users are kept across online and offline moves, how host and
 * assistant puids become roles, how screen-share uids map back to a member, and how volume reports
 * add speakers and change status bits over time.
 */
package app.lesson.member;

import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import io.agora.rtc.IRtcEngineEventHandler.AudioVolumeInfo;
import standin.StandInRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OnlineStatusManagerTest {
    private OnlineStatusManager manager;

    @Before
    public void setUp() {
        StandInRule.signIn("1001", "1001", "Ann");
        OnlineStatusManager.getInstance().reset();
        manager = OnlineStatusManager.getInstance();
    }

    @Test
    public void keepsOnlineAndOfflineUsersWithTheirRoles() {
        UserStatusData bob = manager.addUserByUid(1002);
        manager.addUserByUid(1003);
        OnlineStatusManager.setHostPuid("1003");
        OnlineStatusManager.getAssistantPuids().add("1002");
        // Roles are read after refreshRoles: the assistant then has role 1 and the host has role
        // 2.
        manager.refreshRoles();
        assertEquals(1, bob.getRole());
        assertEquals(2, manager.getUserByUid(1003).getRole());
        bob.appendStatus(1);

        // Moving everyone offline leaves only the self user online, but offline users are kept.
        // Adding 1002 again returns the same object with status 1 still set, and only removeByUid
        // drops it.
        manager.moveAllToOffline();
        assertEquals(Collections.singletonList(manager.getSelfUser()), manager.getOnlineUsers());
        assertSame(bob, manager.addUserByUid(1002));
        assertTrue(bob.containStatus(1));
        manager.removeByUid(1002);
        assertNull(manager.getUserByUid(1002));

        LessonMember member = new LessonMember();
        member.setPuid("1005");
        manager.addLessonMember(member);
        assertNotNull(manager.getUserByPuid("1005"));
    }

    @Test
    public void screenShareUidsAreTheSharersPuidPlusTheOffset() {
        // A screen-share uid is the sharer's uid plus UID_OFFSET, and toRealUid subtracts the
        // offset again. isSelfOffsetUid is true only for the signed-in user's 1001.
        int mine = OnlineStatusManager.UID_OFFSET + 1001;
        assertTrue(OnlineStatusManager.isOffsetUid(mine));
        assertEquals(1001, OnlineStatusManager.toRealUid(mine));
        assertTrue(OnlineStatusManager.isSelfOffsetUid(mine));
        assertFalse(OnlineStatusManager.isSelfOffsetUid(mine + 1));

        UserStatusData stream = new UserStatusData();
        stream.setUid(mine + 1);
        // A stream whose uid is the offset uid of 1002 resolves to the member with puid "1002". It
        // keeps its offset uid and counts as the current remote user.
        manager.setCurrentUser(stream);
        assertEquals("1002", stream.getLessonMember().getPuid());
        assertEquals(mine + 1, stream.mUid);
        assertTrue(manager.isCurrentUid(mine + 1));
        assertTrue(manager.isCurrentRemote());
    }

    @Test
    public void volumeReportsAddSpeakersAndLiftTheirMuteAfterFiveSeconds() throws Exception {
        manager.addUserByUid(1001).appendStatus(2);
        UserStatusData bob = manager.addUserByUid(1002);
        bob.appendStatus(2);
        // Uid 0 carries the local volume, 80. The unknown uid 1003 is added as a user, and Bob's
        // volume of 40 is stored while his status 2 stays set.
        manager.updateAudioVolumes(infos(0, 80, 1002, 40, 1003, 30));
        assertNotNull(manager.getUserByUid(1003));
        assertEquals(80, OnlineStatusManager.localVolume);
        assertEquals(40, bob.getAudioVolumeInfo().volume);
        assertTrue(bob.containStatus(2));
        assertTrue(LessonOnlineManager.getInstance(RuntimeEnvironment.getApplication()).selfSpeaking);

        // A real sleep of 5.1 s passes the five seconds named by the test; one more report after
        // it clears Bob's status 2.
        Thread.sleep(5100);
        manager.updateAudioVolumes(infos(1002, 40));
        assertFalse(bob.containStatus(2));
    }

    private static AudioVolumeInfo[] infos(int... uidVolumes) {
        AudioVolumeInfo[] infos = new AudioVolumeInfo[uidVolumes.length / 2];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new AudioVolumeInfo();
            infos[i].uid = uidVolumes[2 * i];
            infos[i].volume = uidVolumes[2 * i + 1];
        }
        return infos;
    }
}
