/*
 * Callback with one method for refusing and one for accepting the privacy policy.
 */
package app.startup;

public interface PrivacyPolicyCallback {
    void onRefuse();

    void onAccept();
}
