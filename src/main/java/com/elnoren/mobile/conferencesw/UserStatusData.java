package com.elnoren.mobile.conferencesw;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.elnoren.mobile.conferencehx.LessonMember;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * One participant of an online lesson: uid (a puid, or puid + 1000000000 for a shared screen),
 * role (2 host, 1 assistant, 0 student), statuses (1 video off, 2 muted, 4 talking), the last
 * volume report and the video view. Every change of status or volume is posted on
 * getLiveDataStatus. Equal by uid.
 */
public class UserStatusData {
    public int mUid;
    public SurfaceView mView;
    private String puid;
    private int role;
    private final Set<Integer> statuses = new HashSet<>();
    /** When each status was last added, and last removed. */
    private final Map<Integer, Long> addTimes = new HashMap<>();
    private final Map<Integer, Long> removeTimes = new HashMap<>();
    private final long joinTime = System.currentTimeMillis();
    private IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo;
    private LessonMember lessonMember;
    private final MutableLiveData<UserStatusData> liveDataStatus = new MutableLiveData<>();

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        this.mUid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public synchronized boolean containStatus(int status) {
        return statuses.contains(status);
    }

    /** True when the status was not there before. */
    public synchronized boolean appendStatus(int status) {
        if (!statuses.add(status)) {
            return false;
        }
        addTimes.put(status, System.currentTimeMillis());
        liveDataStatus.postValue(this);
        return true;
    }

    /** True when the status was there. */
    public synchronized boolean removeStatus(int status) {
        if (!statuses.remove(status)) {
            return false;
        }
        removeTimes.put(status, System.currentTimeMillis());
        liveDataStatus.postValue(this);
        return true;
    }

    /** When the status was last added (added true) or removed (false); 0 if never. */
    public synchronized long getStatusChangeTime(int status, boolean added) {
        Long time = (added ? addTimes : removeTimes).get(status);
        return time == null ? 0 : time;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public LiveData<UserStatusData> getLiveDataStatus() {
        return liveDataStatus;
    }

    public IRtcEngineEventHandler.AudioVolumeInfo getAudioVolumeInfo() {
        return audioVolumeInfo;
    }

    public void setAudioVolumeInfo(IRtcEngineEventHandler.AudioVolumeInfo info) {
        if (audioVolumeInfo != info) {
            audioVolumeInfo = info;
            liveDataStatus.postValue(this);
        }
    }

    public LessonMember getLessonMember() {
        return lessonMember;
    }

    /** An entry without a uid yet takes its uid and puid from the member. */
    public void setLessonMember(LessonMember member) {
        this.lessonMember = member;
        if (mUid == 0 && member != null && !TextUtils.isEmpty(member.getPuid()) && TextUtils.isDigitsOnly(member.getPuid())) {
            puid = member.getPuid();
            mUid = Integer.parseInt(puid);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserStatusData && ((UserStatusData) o).mUid == mUid;
    }

    @Override
    public int hashCode() {
        return mUid;
    }
}
