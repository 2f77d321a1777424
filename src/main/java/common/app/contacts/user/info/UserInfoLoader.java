/*
 * Fetches contact details by id on a shared cached thread pool and parses the JSON reply into
 * ContactPersonInfo. Each result is stored in ContactLocalCache and handed to the caller's
 * callback through a main-thread Handler. One instance is kept per application context. load
 * fetches one contact and reports success or failure; loadContacts fetches many in one request and
 * always reports a list.
 */
package common.app.contacts.user.info;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.common.utils.HttpUtils;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.base.contacts.data.cache.ContactLocalCache;
import app.common.json.JsonParser;

/**
 * Loads a contact's name and picture by id from the contacts server, keeps them in
 * ContactLocalCache and delivers them on the main thread.
 */
public class UserInfoLoader {
    private static final String URL = "https://contacts.portal.example/apis/contacts/getUserInfo?uid=";
    private static final String BATCH_URL = "https://contacts.portal.example/apis/contacts/getUserInfos?uids=";
    /**
     * Static, so all instances share one pool; threads are created as needed and reused when idle.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static UserInfoLoader instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onSuccess(ContactPersonInfo info);

        void onFailure();
    }

    public interface BatchCallback {
        void onLoaded(List<ContactPersonInfo> contacts);
    }

    private UserInfoLoader(Context context) {
        this.context = context;
    }

    public static synchronized UserInfoLoader getInstance(Context context) {
        // Keeps the application context rather than an Activity, so no screen is held after it
        // closes; a different application context replaces the instance.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new UserInfoLoader(app);
        }
        return instance;
    }

    public void load(final String uid, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                TData<ContactPersonInfo> reply = fetch(URL + HttpUtils.urlEncode(uid), new TypeToken<TData<ContactPersonInfo>>() {
                });
                // Success needs a parsed reply with result 1; a null data field still counts as
                // failure below.
                final ContactPersonInfo info = reply != null && reply.getResult() == 1 ? reply.getData() : null;
                if (info != null) {
                    ContactLocalCache.getInstance(context).put(info);
                }
                // Posted after the cache write, so the cache already holds the contact when
                // onSuccess runs.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (info != null) {
                            callback.onSuccess(info);
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        });
    }

    public void loadContacts(final List<String> uids, final BatchCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The ids are joined with commas and encoded as one query value.
                TData<List<ContactPersonInfo>> reply = fetch(BATCH_URL + HttpUtils.urlEncode(TextUtils.join(",", uids)), new TypeToken<TData<List<ContactPersonInfo>>>() {
                });
                // The result code is not checked here: any non-null data is taken, and a failed or
                // empty reply becomes an empty list, so onLoaded is always called.
                final List<ContactPersonInfo> contacts = reply != null && reply.getData() != null ? reply.getData() : new java.util.ArrayList<ContactPersonInfo>();
                for (ContactPersonInfo info : contacts) {
                    ContactLocalCache.getInstance(context).put(info);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(contacts);
                    }
                });
            }
        });
    }

    /**
     * Returns null when anything in the call throws a RuntimeException, such as a parse error. The
     * anonymous TypeToken subclasses at the call sites carry the generic type Gson needs.
     */
    private static <T> T fetch(String url, TypeToken<T> type) {
        try {
            return JsonParser.getInstance().fromJson(HttpUtils.httpGet(url, true), type.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
