package lib.base.account.sync;

import android.content.Context;

import com.elnoren.study.account.AccountManager;

/**
 * Whether the cookies a response sets are also kept for the main domain: only for a signed-in
 * account, whose session they are.
 */
public class CookieSyncPolicy {
    private static final CookieSyncPolicy INSTANCE = new CookieSyncPolicy();

    public static CookieSyncPolicy getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(Context context) {
        return !AccountManager.getInstance().isGuest();
    }
}
