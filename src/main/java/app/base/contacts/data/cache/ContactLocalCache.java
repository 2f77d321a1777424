package app.base.contacts.data.cache;

import android.content.Context;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The contacts already loaded in this process, by id (uid or puid: the lesson and live code use
 * the same value for both), and each user's contact list as last loaded, by puid.
 */
public class ContactLocalCache {
    private static ContactLocalCache instance;
    private final Context context;
    private final Map<String, ContactPersonInfo> contacts = new ConcurrentHashMap<>();
    private final Map<String, List<ContactPersonInfo>> contactLists = new HashMap<>();

    private ContactLocalCache(Context context) {
        this.context = context;
    }

    public static synchronized ContactLocalCache getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ContactLocalCache(app);
        }
        return instance;
    }

    /** The cached contact, or null. */
    public ContactPersonInfo findPersonByPuid(String id) {
        return id == null ? null : contacts.get(id);
    }

    public void put(ContactPersonInfo info) {
        if (info.getPuid() != null) {
            contacts.put(info.getPuid(), info);
        }
        if (info.getUid() != null) {
            contacts.put(info.getUid(), info);
        }
    }

    /** The user's contact list as last loaded, or null. */
    public List<ContactPersonInfo> getContactList(String puid) {
        return contactLists.get(puid);
    }

    public void putContactList(String puid, List<ContactPersonInfo> list) {
        contactLists.put(puid, list);
    }
}
