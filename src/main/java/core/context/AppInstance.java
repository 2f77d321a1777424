/*
 * Eagerly created singleton; getUid reads the AccountManager's current account afresh on every
 * call.
 */
package core.context;

import com.elnoren.study.account.AccountManager;

/**
 * The app's current user.
 */
public class AppInstance {
    private static final AppInstance INSTANCE = new AppInstance();

    public static AppInstance getInstance() {
        return INSTANCE;
    }

    public String getUid() {
        return AccountManager.getInstance().getAccount().getUid();
    }
}
