package contact.remark;

import android.content.Context;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.base.contacts.data.cache.ContactLocalCache;
import common.util.StringUtils;

/**
 * The name under which the current user knows a person: the name of the person in the user's
 * contacts, else the name given.
 */
public class RemarkNameResolver {
    private final ContactLocalCache contacts;

    private RemarkNameResolver(ContactLocalCache contacts) {
        this.contacts = contacts;
    }

    /** Null for a guest, who has no contacts. */
    public static RemarkNameResolver getInstance(Context context) {
        return AccountManager.getInstance().isGuest() ? null : new RemarkNameResolver(ContactLocalCache.getInstance(context));
    }

    public String getNameByPuid(String puid, String fallbackName) {
        return name(contacts.findPersonByPuid(puid), fallbackName);
    }

    /** The cache keeps each contact under its uid too. */
    public String getNameByUid(String uid, String fallbackName) {
        return name(contacts.findPersonByPuid(uid), fallbackName);
    }

    private static String name(ContactPersonInfo person, String fallbackName) {
        return person == null || StringUtils.isEmpty(person.getName()) ? fallbackName : person.getName();
    }
}
