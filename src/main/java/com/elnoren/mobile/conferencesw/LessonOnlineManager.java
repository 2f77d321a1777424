/*
 * Keeps an online lesson's roster in step with the lesson server. Each action sends one
 * LessonTask, and only an answer with result 1 and data runs its onDone, which updates the shared
 * OnlineStatusManager and then tells the registered listeners; any other answer gives every
 * listener onLessonError. Every request carries lessonId, so it must be set first. rtcEventHandler
 * takes the video engine's volume reports and, when a report grows the roster, looks up names for
 * the new entries.
 */
package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.android.common.utils.HttpUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.common.json.JsonParser;
import app.lesson.member.OnlineStatusManager;
import common.app.contacts.user.info.UserInfoLoader;
import io.agora.rtc.IRtcEngineEventHandler;

/**
 * The online-lesson controller: loads the lesson's members and roles from the lesson server into
 * OnlineStatusManager, sets and unsets teachers, removes members, leaves the lesson, and relays the
 * video-call engine's volume reports. Listeners may be called off the UI thread.
 */
public class LessonOnlineManager {
    /**
     * Each task's path is appended to this base.
     */
    private static final String BASE_URL = "https://lesson.portal.example/apis/lesson/";
    private static LessonOnlineManager instance;
    private final Context context;
    /**
     * Copy-on-write lets listeners be added or removed while a notification loop runs, including
     * loops running on engine callback threads.
     */
    private final List<LessonListener> listeners = new CopyOnWriteArrayList<>();
    /** The lesson on screen; the lesson screen sets it before loadMembers. */
    public String lessonId;
    /** Set when the engine hears the local user while muted. */
    public boolean selfSpeaking;

    public interface LessonListener {
        void onMemberCountUpdated(int count);

        void onMembersRefreshed();

        void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

        void onUserMuteChanged(int uid, boolean mute);

        void onLessonStarted();

        void onAssistantChanged(String uid);

        void onLessonEnded();

        void onLessonError();

        void onSpeakingStopped();
    }

    /** The video-call engine's events for this lesson. */
    public final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            final OnlineStatusManager manager = OnlineStatusManager.getInstance();
            // The size is read before the update so that growth caused by this report can be
            // detected.
            int before = manager.getOnlineUsers().size();
            manager.updateAudioVolumes(speakers);
            // Every report is forwarded, whether or not the roster changed.
            for (LessonListener listener : listeners) {
                listener.onAudioVolumeIndication(speakers, totalVolume);
            }
            int after = manager.getOnlineUsers().size();
            if (after != before) {
                // 新的说话人：更新人数，查到名字后重建其成员信息
                final List<String> puids = new ArrayList<>();
                // The entries past the old size are taken as the new speakers: growing from 3 to 5
                // takes indices 3 and 4. The subList view is copied so that later roster changes
                // cannot break the loop.
                for (UserStatusData user : new ArrayList<>(manager.getOnlineUsers().subList(before, after))) {
                    puids.add(user.getPuid());
                }
                for (LessonListener listener : listeners) {
                    listener.onMemberCountUpdated(after);
                }
                // The loaded contacts are not read here; once the lookup answers, each new puid's
                // member data is rebuilt through buildLessonMember.
                UserInfoLoader.getInstance(context).loadContacts(puids, new UserInfoLoader.BatchCallback() {
                    @Override
                    public void onLoaded(List<ContactPersonInfo> contacts) {
                        for (String puid : puids) {
                            UserStatusData user = manager.getUserByPuid(puid);
                            // A user no longer found by puid is skipped.
                            if (user != null) {
                                user.setLessonMember(manager.buildLessonMember(puid));
                            }
                        }
                        // A single change notice, sent after all the new entries are rebuilt.
                        manager.notifyUsersChanged();
                    }
                });
            }
        }
    };

    private LessonOnlineManager(Context context) {
        this.context = context;
    }

    public static synchronized LessonOnlineManager getInstance(Context context) {
        // Only the application context is kept. A call with a different application context
        // replaces the instance, and the new instance starts with no listeners and no lessonId.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new LessonOnlineManager(app);
        }
        return instance;
    }

    public void addListener(LessonListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LessonListener listener) {
        listeners.remove(listener);
    }

    /**
     * Fetches the members, host and assistants, loads the members' and the user's own contacts,
     * then makes them the online roster (earlier entries go offline; the local user stays).
     */
    public void loadMembers() {
        new LessonTask("members", null) {
            @Override
            void onDone(final Lesson lesson) {
                // 成员和自己的名字都先查好，再绑定视图
                List<String> puids = new ArrayList<>(lesson.memberPuids);
                // The user's own puid joins the name lookup only, not the roster loop below.
                puids.add(AccountManager.getInstance().getAccount().getPuid());
                UserInfoLoader.getInstance(context).loadContacts(puids, new UserInfoLoader.BatchCallback() {
                    @Override
                    public void onLoaded(List<ContactPersonInfo> contacts) {
                        // Host and assistants are replaced before the roster is rebuilt, and
                        // refreshRoles runs after every member is added, so the roles come from
                        // this answer alone.
                        OnlineStatusManager.setHostPuid(lesson.hostPuid);
                        OnlineStatusManager.getAssistantPuids().clear();
                        OnlineStatusManager.getAssistantPuids().addAll(lesson.assistantPuids);
                        OnlineStatusManager manager = OnlineStatusManager.getInstance();
                        manager.moveAllToOffline();
                        for (String puid : lesson.memberPuids) {
                            // Each member puid must be decimal digits within int range, or
                            // parseInt throws.
                            manager.addUserByUid(Integer.parseInt(puid));
                        }
                        manager.refreshRoles();
                        // Each listener is told of the refresh, then of the new online count.
                        for (LessonListener listener : listeners) {
                            listener.onMembersRefreshed();
                            listener.onMemberCountUpdated(manager.getOnlineUsers().size());
                        }
                    }
                });
            }
        }.execute();
    }

    /** Makes the member a teacher (assistant, role 1) or takes that back. */
    public void setTeacher(final String uid, final boolean set) {
        Bundle params = params(uid);
        // Sent as "true" or "false".
        params.putString("set", String.valueOf(set));
        new LessonTask("setTeacher", params) {
            @Override
            void onDone(Lesson lesson) {
                // The local role changes only after the server has accepted the change.
                OnlineStatusManager.getInstance().setRoleByPuid(uid, set ? 1 : 0);
                for (LessonListener listener : listeners) {
                    listener.onAssistantChanged(uid);
                }
            }
        }.execute();
    }

    public void removeMember(final int uid) {
        // The numeric uid is sent as the puid parameter.
        new LessonTask("removeMember", params(uid + "")) {
            @Override
            void onDone(Lesson lesson) {
                OnlineStatusManager manager = OnlineStatusManager.getInstance();
                // The count is read after the removal, so listeners get the new size.
                manager.removeByUid(uid);
                manager.notifyUsersChanged();
                for (LessonListener listener : listeners) {
                    listener.onMemberCountUpdated(manager.getOnlineUsers().size());
                }
            }
        }.execute();
    }

    /** Leaves at once: tells the server, clears the roster and closes the lesson screen. */
    public void exitLesson(Activity activity) {
        // The request runs in the background while the roster is reset and the screen closed at
        // once. Nothing waits for the answer, and a failed answer reaches only the listeners still
        // registered by then.
        new LessonTask("exit", params(AccountManager.getInstance().getAccount().getPuid())).execute();
        OnlineStatusManager.getInstance().reset();
        activity.finish();
    }

    public void onSelfSpeaking(boolean speaking) {
        selfSpeaking = speaking;
    }

    private Bundle params(String puid) {
        Bundle params = new Bundle();
        params.putString("lessonId", lessonId);
        params.putString("puid", puid);
        return params;
    }

    /** The lesson server's members and roles of a lesson. */
    public static class Lesson {
        public String hostPuid;
        public List<String> assistantPuids = new ArrayList<>();
        public List<String> memberPuids = new ArrayList<>();
    }

    /** One request to the lesson server (GET without params, else POST); it answers the lesson. */
    private class LessonTask extends AsyncTask<Void, Void, TData<Lesson>> {
        private final String url;
        private final Bundle params;

        LessonTask(String path, Bundle params) {
            this.url = BASE_URL + path;
            this.params = params;
        }

        @Override
        protected TData<Lesson> doInBackground(Void... voids) {
            try {
                // Without params it sends a GET with lessonId URL-encoded into the query; with
                // params it POSTs the bundle. The reply is parsed as a TData wrapping a Lesson.
                String reply = params == null ? HttpUtils.httpGet(url + "?lessonId=" + HttpUtils.urlEncode(lessonId), true) : HttpUtils.httpPost(url, params);
                return JsonParser.getInstance().fromJson(reply, new TypeToken<TData<Lesson>>() {
                }.getType());
            } catch (RuntimeException e) {
                // A runtime failure of the request or the parse becomes null, which onPostExecute
                // reports as an error.
                return null;
            }
        }

        @Override
        protected void onPostExecute(TData<Lesson> result) {
            // A null result, a result other than 1, or missing data all count as failure, and
            // onDone is skipped.
            if (result == null || result.getResult() != 1 || result.getData() == null) {
                for (LessonListener listener : listeners) {
                    listener.onLessonError();
                }
                return;
            }
            // AsyncTask runs onPostExecute on the main thread, so every onDone runs there too.
            onDone(result.getData());
        }

        /**
         * The exit task leaves this empty, so its success changes nothing here.
         */
        void onDone(Lesson lesson) {
        }
    }
}
