package core.mobile.app.account.store;

import android.content.Context;

import app.client.mobile.util.PrefUtils;

/**
 * The stored account id: above zero while the home page still has to be refreshed for it.
 */
public class AccountUtils {
    private static final String KEY = "account_id";

    public static long getAccountId(Context context) {
        return PrefUtils.get(context, KEY, 0L);
    }

    public static void setAccountId(Context context, long accountId) {
        PrefUtils.put(context, KEY, accountId);
    }
}
