package core.mobile.account.callback;

/**
 * An AccountCallback whose methods do nothing; override the ones needed.
 */
public class AccountCallbackAdapter implements AccountCallback {
    @Override
    public void onLogout() {
    }

    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onLoginCancel() {
    }
}
