/*
 * Keeps the roster of participants as UserStatusData entries keyed by integer uid, in an online
 * list and an offline list, and publishes the online list through LiveData. Entries arrive from
 * lesson members, RTM channel members and RTC audio-volume callbacks. Each new entry gets member
 * info from the local contact cache through buildLessonMember, and a role from the static hostPuid
 * and assistantPuids. Role state and the lazily created singleton are static and shared by the
 * whole process. reset clears them and drops the instance, so the next getInstance builds a fresh
 * one from the current account.
 */
package app.lesson.member;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;

import lib.base.context.ContextHolder;
import app.base.contacts.data.cache.ContactLocalCache;
import core.log.DebugLogger;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OnlineStatusManager {

    /**
     * Message code that the main-thread handler treats as a request to republish the online list;
     * refreshDelayed replaces any pending one.
     */
    public static final int WHAT_REFRESH = 9;
    /**
     * Static so getRoleByPuid works without an instance; reset clears this same list object rather
     * than replacing it.
     */
    public static List<String> assistantPuids = new ArrayList<>();
    /**
     * Compared as a string against puids; while null, no non-null puid can get role 2.
     */
    public static String hostPuid;
    // uids above this value are a puid shifted by UID_OFFSET
    public static int UID_OFFSET = 1000000000;
    /**
     * Only ever raised in updateAudioVolumes, so it holds the peak local volume seen since the
     * last reset.
     */
    public static int localVolume = 0;


    /**
     * notifyUsersChanged posts this very list object, so observers and getOnlineUsers callers
     * share it with this class.
     */
    public List<UserStatusData> onlineUsers;
    /**
     * Filled by moveAllToOffline so that addUserByUid can revive an earlier entry with its state
     * instead of creating a new one.
     */
    public List<UserStatusData> offlineUsers;
    public UserStatusData currentUser;
    /**
     * Parsed from the account puid in the constructor, so a non-numeric puid makes construction
     * throw NumberFormatException.
     */
    public int selfUid;
    /**
     * Bound to the main looper so that delayed refreshes run on the UI thread.
     */
    public Handler handler;

    public MutableLiveData<List<UserStatusData>> liveUsers;
    public static OnlineStatusManager instance;

    /**
     * Only republishes the list; roles already stored on entries are recomputed by refreshRoles,
     * not here.
     */
    public static void setHostPuid(String hostPuid) {
        OnlineStatusManager.hostPuid = hostPuid;
        if (instance != null) {
            instance.notifyUsersChanged();
        }
    }

    /**
     * Example with the default offset: 1000012345 becomes 12345, while 1000000000 itself comes
     * back unchanged because the test is strictly greater.
     */
    public static int toRealUid(int uid) {
        if (uid > UID_OFFSET) {
            return uid - UID_OFFSET;
        }
        return uid;
    }

    /**
     * An offset uid is looked up as its full number, not its real uid, so it normally gets role 0.
     */
    public static int getRoleByUid(int uid) {
        String puid = uid + "";
        return getRoleByPuid(puid);
    }

    /**
     * Host takes precedence over assistant, giving 2, then 1, then 0; TextUtils.equals treats two
     * nulls as equal, so a null puid with no host set yields 2.
     */
    public static int getRoleByPuid(String puid) {
        int role = 0;
        if (TextUtils.equals(puid, hostPuid)) {
            role = 2;

        } else if (assistantPuids != null && !assistantPuids.isEmpty() && assistantPuids.contains(puid)) {
            role = 1;

        }
        return role;
    }

    public static boolean isOffsetUid(int uid) {
        return uid > UID_OFFSET;
    }

    /**
     * Compares the real part of an offset uid with the logged-in account's puid; a plain uid
     * always gives false.
     */
    public static boolean isSelfOffsetUid(int uid) {
        if (uid > UID_OFFSET) {
            String puid = (uid - UID_OFFSET) + "";
            return TextUtils.equals(puid, AccountManager.getInstance().getAccount().getPuid());
        }
        return false;
    }


    /**
     * Scans from the end, so the most recently added match wins.
     */
    private synchronized UserStatusData findOfflineUser(int uid) {
        for (int i = offlineUsers.size() - 1; i >= 0; i--) {
            UserStatusData userStatusData = offlineUsers.get(i);
            if (userStatusData.mUid == uid) {
                return userStatusData;
            }
        }
        return null;

    }

    public static String getHostPuid() {
        return hostPuid;
    }

    /**
     * Creates the instance on first use; after reset the next call builds a new one.
     */
    public static synchronized OnlineStatusManager getInstance() {
        if (instance == null) {
            instance = new OnlineStatusManager();
        }
        return instance;
    }

    public static List<String> getAssistantPuids() {
        return assistantPuids;
    }


    /**
     * addUserStatus replaces the member set here with one built from the entry's uid, if the entry
     * is not already online.
     */
    public synchronized void addLessonMember(LessonMember member) {
        if (member == null) return;
        UserStatusData userStatusData = new UserStatusData();
        userStatusData.setLessonMember(member);
        addUserStatus(userStatusData);
    }


    public OnlineStatusManager() {
        // Only the online list is wrapped, because it is handed out to other code; the offline
        // list is only touched inside synchronized methods.
        this.onlineUsers = Collections.synchronizedList(new ArrayList<UserStatusData>());
        this.offlineUsers = new ArrayList<>();
        this.liveUsers = new MutableLiveData<>();
        this.selfUid = Integer.parseInt(AccountManager.getInstance().getAccount().getPuid());
        // The local user's offset uid, used by isCurrentRemote.
        this.selfOffsetUid = UID_OFFSET + selfUid;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == WHAT_REFRESH) {
                    notifyUsersChanged();
                }
            }
        };
    }

    /**
     * Compares by reference, so passing the same object again does nothing. For an offset uid,
     * member info is rebuilt from the real puid, e.g. 1000012345 gives a member for "12345".
     * Passing null clears the selection and still notifies observers.
     */
    public void setCurrentUser(UserStatusData currentUser) {
        if (this.currentUser != currentUser) {
            this.currentUser = currentUser;
            if (this.currentUser != null) {
                if (currentUser.mUid > UID_OFFSET) {
                    int realUid = currentUser.mUid - UID_OFFSET;
                    String puid = realUid + "";
                    if (TextUtils.isEmpty(puid)) {
                        return;
                    }
                    LessonMember member = buildLessonMember(puid);
                    currentUser.setLessonMember(member);

                }
            }
            notifyUsersChanged();
        }
    }

    public void removeCurrentByUid(int uid) {
        if (currentUser != null && currentUser.mUid == uid) {
            setCurrentUser(null);
        }
    }

    /**
     * Only offset uids can match here; a plain uid returns false even when it equals the current
     * entry's uid.
     */
    public boolean isCurrentUid(int uid) {
        if (currentUser != null && uid > UID_OFFSET) {
            return currentUser.mUid == uid;
        }
        return false;
    }

    /**
     * Posts on first access so observers get an initial value; postValue is asynchronous, so
     * getValue can stay null until the main thread runs.
     */
    public LiveData<List<UserStatusData>> getLiveUsers() {
        if (liveUsers.getValue() == null) {
            notifyUsersChanged();
        }
        return liveUsers;
    }

    public List<UserStatusData> getOnlineUsers() {
        return onlineUsers;
    }

    public UserStatusData getCurrentUser() {
        return currentUser;
    }

    public boolean isCurrentRemote() {
        return currentUser != null && selfOffsetUid != currentUser.mUid;
    }

    /**
     * Debounces: repeated calls within the delay collapse into one republish, delayMillis after
     * the last call.
     */
    public void refreshDelayed(long delayMillis) {
        handler.removeMessages(WHAT_REFRESH);
        handler.sendEmptyMessageDelayed(WHAT_REFRESH, delayMillis);
    }

    /**
     * postValue may be called from any thread; several posts before the main thread runs deliver
     * only the last one, which is the same list anyway.
     */
    public void notifyUsersChanged() {
        liveUsers.postValue(onlineUsers);
    }


    /**
     * Call after hostPuid or assistantPuids change, since entries store their role instead of
     * computing it on read.
     */
    public synchronized void refreshRoles() {
        for (int i = onlineUsers.size() - 1; i >= 0; i--) {
            UserStatusData data = onlineUsers.get(i);
            int role = getRoleByUid(data.mUid);
            data.setRole(role);
        }
        notifyUsersChanged();
    }

    /**
     * Removes at most one match from each list, and does not notify observers.
     */
    public synchronized void removeByPuid(String puid) {
        for (int i = onlineUsers.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(onlineUsers.get(i).getPuid(), puid)) {
                onlineUsers.remove(i);
                break;
            }
        }
        for (int i = offlineUsers.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(offlineUsers.get(i).getPuid(), puid)) {
                offlineUsers.remove(i);
                break;
            }
        }
    }

    /**
     * Like removeByPuid but matches on uid; callers must notify observers themselves.
     */
    public synchronized void removeByUid(int uid) {
        DebugLogger.debug("onlineCourse", "removeById====userId" + uid);
        DebugLogger.debug("onlineCourse", "removeById====size" + onlineUsers.size());
        for (int i = onlineUsers.size() - 1; i >= 0; i--) {
            if (onlineUsers.get(i).mUid == uid) {
                onlineUsers.remove(i);
                break;
            }
        }
        for (int i = offlineUsers.size() - 1; i >= 0; i--) {
            if (offlineUsers.get(i).mUid == uid) {
                offlineUsers.remove(i);
                break;
            }
        }
        DebugLogger.debug("onlineCourse", "removeById====size" + onlineUsers.size());
    }

    /**
     * The offline list is replaced by the current online entries, and the local user is then
     * re-added to the online list. Observers are not notified.
     */
    public synchronized void moveAllToOffline() {
        offlineUsers.clear();
        offlineUsers.addAll(onlineUsers);
        onlineUsers.clear();
        ensureSelfAdded();
    }

    /**
     * Always returns a member; with no cached contact, only the puid and a username equal to the
     * puid are set, and role and flags keep LessonMember defaults.
     */
    public LessonMember buildLessonMember(String puid) {
        LessonMember member = new LessonMember();
        member.setPuid(puid);
        ContactPersonInfo person = ContactLocalCache.getInstance(ContextHolder.getContext()).findPersonByPuid(puid);
        if (person != null) {
            member.setRole(getRoleByPuid(puid));
            member.setUsername(person.getShowName());
            member.setPic(person.getPic());
            member.setAudioOff(0);
            member.setVideoOff(0);
        } else {
            member.setUsername(puid);
        }
        return member;
    }

    /**
     * liveUsers is left as is, so observers must subscribe again through the new instance's
     * getLiveUsers to see later updates.
     */
    public synchronized void reset() {
        onlineUsers.clear();
        offlineUsers.clear();
        currentUser = null;
        OnlineStatusManager.hostPuid = null;
        localVolume = 0;
        assistantPuids.clear();
        instance = null;

    }

    /**
     * The duplicate check uses UserStatusData equality through contains. Entries with a uid of
     * zero or below are dropped. Observers are not notified.
     */
    public synchronized void addUserStatus(UserStatusData userStatusData) {
        if (userStatusData == null) return;
        DebugLogger.debug("onlineCourse", "addUserStatusData2=======userStatusData---" + userStatusData.mUid);
        DebugLogger.debug("onlineCourse", "addUserStatusData2=======size---" + onlineUsers.size());
        if (!onlineUsers.contains(userStatusData)) {
            if (userStatusData.mUid <= 0) {
                return;
            }
            String puid = userStatusData.mUid + "";
            if (TextUtils.isEmpty(puid)) {
                return;
            }
            LessonMember member = buildLessonMember(puid);
            userStatusData.setLessonMember(member);
            int role = getRoleByPuid(puid);
            userStatusData.setRole(role);
            onlineUsers.add(userStatusData);

        }
    }

    /**
     * Returns null when the uid is not online, and notifies only when appendStatus reports a
     * change.
     */
    public synchronized UserStatusData appendUserStatus(int uid, int status) {
        UserStatusData data = getUserByUid(uid);
        if (data != null) {
            boolean change = data.appendStatus(status);
            if (change) {
                notifyUsersChanged();
            }
        }
        return data;
    }

    /**
     * Entries with role 0 or below get status 2 if they lack it; this runs without notifying
     * observers.
     */
    public synchronized void appendDefaultStatus() {
        for (int i = onlineUsers.size() - 1; i >= 0; i--) {
            UserStatusData data = onlineUsers.get(i);
            int role = data.getRole();
            if (role <= 0) {
                if (!data.containStatus(2)) {
                    data.appendStatus(2);
                }
            }
        }
    }


    public synchronized UserStatusData removeUserStatus(int uid, int status) {
        UserStatusData data = getUserByUid(uid);
        if (data != null) {
            boolean change = data.removeStatus(status);
            if (change) {
                notifyUsersChanged();
            }
        }
        return data;
    }

    /**
     * Looks up the plain selfUid, not its offset form.
     */
    public synchronized UserStatusData getSelfUser() {
        return getUserByUid(selfUid);
    }

    public synchronized UserStatusData getUserByPuid(String puid) {
        for (int i = onlineUsers.size() - 1; i >= 0; i--) {
            UserStatusData user = onlineUsers.get(i);
            if (TextUtils.equals(user.getPuid(), puid)) {
                return user;
            }
        }
        return null;
    }

    public synchronized UserStatusData getUserByUid(int uid) {
        for (int i = onlineUsers.size() - 1; i >= 0; i--) {
            UserStatusData user = onlineUsers.get(i);
            if (user.mUid == uid) {
                return user;
            }
        }
        return null;
    }

    public int selfOffsetUid;

    /**
     * The user id is parsed as an int, so a non-numeric id throws NumberFormatException.
     */
    public synchronized void addRtmMember(RtmChannelMember member) {
        if (member == null) return;
        int uid = Integer.parseInt(member.getUserId());
        DebugLogger.debug("onlineCourse", "addUserStatusData3====" + member.getUserId());
        addUserByUid(uid);

    }

    /**
     * Returns an existing online entry unchanged. Otherwise it revives an offline entry, which
     * also stays in the offline list, or makes a new one, then refreshes role and member.
     * Observers are not notified, so callers compare list sizes to detect additions.
     */
    public synchronized UserStatusData addUserByUid(int uid) {
        if (uid == 0) return null;
        UserStatusData userStatusData = getUserByUid(uid);
        DebugLogger.debug("onlineCourse", "addUserStatusData1====size" + onlineUsers.size());
        if (userStatusData == null) {
            DebugLogger.debug("onlineCourse", "addUserStatusData1====" + uid);
            String puid = uid + "";
            UserStatusData offlineUser = findOfflineUser(uid);
            userStatusData = offlineUser != null ? offlineUser : new UserStatusData();
            if (offlineUser == null) {
                userStatusData.setUid(uid);
                userStatusData.setPuid(puid);
            }
            int role = getRoleByPuid(puid);
            userStatusData.setRole(role);
            LessonMember member = buildLessonMember(puid);
            userStatusData.setLessonMember(member);
            onlineUsers.add(userStatusData);


        }
        return userStatusData;
    }

    /**
     * Keeps the local user online, e.g. right after moveAllToOffline.
     */
    public synchronized void ensureSelfAdded() {
        UserStatusData data = getSelfUser();
        if (data == null) {
            addUserByUid(selfUid);
        }
    }

    /**
     * The puid must parse as an int, and nothing happens unless that uid is online. Role 1 adds it
     * to the assistants and 0 removes it; any other value is only set on the entry, and hostPuid
     * is untouched.
     */
    public synchronized void setRoleByPuid(String puid, int role) {
        UserStatusData user = getUserByUid(Integer.parseInt(puid));
        if (user != null) {
            if (role == 1) {
                if (!assistantPuids.contains(puid)) {
                    assistantPuids.add(puid);
                }
            } else if (role == 0) {
                if (assistantPuids.contains(puid)) {
                    assistantPuids.remove(puid);
                }
            }
            user.setRole(role);
            notifyUsersChanged();
        }
    }

    /**
     * Runs in two passes. The first skips offset uids, maps uid 0 to selfUid, tracks peak local
     * volume and adds unseen speakers. The second clears every entry's volume info, then attaches
     * the matching info and handles status 2.
     */
    public synchronized void updateAudioVolumes(IRtcEngineEventHandler.AudioVolumeInfo[] audioVolumeInfos) {
        boolean change = false;
        // Copied so matched infos can be removed while scanning; the info objects themselves are
        // shared, so rewriting a uid changes the caller's objects too.
        List<IRtcEngineEventHandler.AudioVolumeInfo> volumeInfos = new ArrayList<>(Arrays.asList(audioVolumeInfos));
        if (!volumeInfos.isEmpty()) {
            for (int i = 0; i < volumeInfos.size(); i++) {
                IRtcEngineEventHandler.AudioVolumeInfo info = volumeInfos.get(i);
                DebugLogger.debug("AudioVolumeInfo", "-----updateAudioVolumeInfos-----" + info.uid + "----" + info.volume);
                if (isOffsetUid(info.uid)) {
                    continue;
                }
                if (info.uid == 0) {
                    info.uid = selfUid;
                }
                if (info.uid == selfUid) {
                    if (info.volume > localVolume) {
                        localVolume = info.volume;
                    }
                }
                int uid = info.uid;
                // addUserByUid also returns entries already online, so comparing sizes before and
                // after is how a new entry is detected.
                int before = OnlineStatusManager.getInstance().getOnlineUsers().size();
                OnlineStatusManager.getInstance().addUserByUid(uid);
                if (!change) {
                    int after = OnlineStatusManager.getInstance().getOnlineUsers().size();

                    if (before != after) {
                        change = true;
                    }
                }
            }
        }
        for (int i = onlineUsers.size() - 1; i >= 0; i--) {
            UserStatusData data = onlineUsers.get(i);
            data.setAudioVolumeInfo(null);
            for (int j = 0; j < volumeInfos.size(); j++) {
                IRtcEngineEventHandler.AudioVolumeInfo info = volumeInfos.get(j);
                if (info.uid == 0) {
                    info.uid = selfUid;
                }
                if (data.mUid == info.uid) {
                    // For the local user with status 2, the code reports self speaking and
                    // continues. That skips setAudioVolumeInfo, so the entry keeps null volume
                    // info. For others, status 2 is dropped once getStatusChangeTime(2, true) is
                    // over 5000 ms old, e.g. 6000 ms after it.
                    boolean has = data.containStatus(2);
                    if (has) {
                        if (info.uid == selfUid) {
                            LessonOnlineManager.getInstance(ContextHolder.getContext()).onSelfSpeaking(true);
                            continue;
                        } else {
                            long update = data.getStatusChangeTime(2, true);
                            if (System.currentTimeMillis() - update > 5000) {
                                boolean remove = data.removeStatus(2);
                                if (remove) {
                                    change = true;
                                }
                            }
                        }

                    }
                    data.setAudioVolumeInfo(info);
                    DebugLogger.debug("AudioVolumeInfo", "-----AudioVolumeInfo-----" + info.uid + "----" + info.volume);
                    // Removing the matched info shortens later scans, and makes each info attach
                    // to at most one entry.
                    volumeInfos.remove(j);
                    break;
                }
            }

        }
        if (change) {
            notifyUsersChanged();
        }

    }
}
