package core.mobile.account.callback;

/**
 * Runs when the user is signed in.
 */
public interface LoginCallback {
    void onLoggedIn();
}
