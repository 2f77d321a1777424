package app;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login session of the signed-in user.
 */
public class LoginSession {
    private static final LoginSession INSTANCE = new LoginSession();

    public static LoginSession getInstance() {
        return INSTANCE;
    }

    /** The signed-in user as JSON: uid, puid and the user name (uname, empty when the account has none). */
    public String getUserJson() {
        Account account = AccountManager.getInstance().getAccount();
        try {
            return new JSONObject().put("uid", account.getUid()).put("puid", account.getPuid())
                    .put("uname", account.getName() == null ? "" : account.getName()).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
