package core.mobile.account.callback;

/**
 * Hears sign-in, sign-out and a cancelled sign-in.
 */
public interface AccountCallback {
    void onLogout();

    void onLoginSuccess();

    void onLoginCancel();
}
