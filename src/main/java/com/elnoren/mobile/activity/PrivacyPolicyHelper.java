package com.elnoren.mobile.activity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import app.client.mobile.util.PrefUtils;
import app.startup.PrivacyPolicyCallback;
import app.startup.PrivacyPolicyDialog;

/**
 * Asks for consent to the privacy policy at first launch. The choice made in PrivacyPolicyDialog
 * dismisses it and reaches the launcher's PrivacyPolicyCallback; acceptance is stored, so a later
 * launch does not ask again.
 */
public class PrivacyPolicyHelper {
    private static final String KEY_ACCEPTED = "privacy_policy_accepted";
    private static final String TAG = "privacy_policy";

    private static PrivacyPolicyDialog dialog;
    private static PrivacyPolicyCallback callback;

    public static boolean isAccepted(Context context) {
        return PrefUtils.get(context, KEY_ACCEPTED, false);
    }

    public static void setAccepted(Context context) {
        PrefUtils.put(context, KEY_ACCEPTED, true);
    }

    /** Goes on at once when consent was given before, otherwise shows the dialog. */
    public static void check(FragmentActivity activity, PrivacyPolicyCallback policyCallback) {
        if (isAccepted(activity)) {
            policyCallback.onAccept();
            return;
        }
        callback = policyCallback;
        dialog = new PrivacyPolicyDialog();
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager(), TAG);
    }

    public static void refuse() {
        PrivacyPolicyCallback cb = finish();
        if (cb != null) {
            cb.onRefuse();
        }
    }

    public static void accept() {
        PrivacyPolicyCallback cb = finish();
        if (cb != null) {
            cb.onAccept();
        }
    }

    private static PrivacyPolicyCallback finish() {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
        PrivacyPolicyCallback cb = callback;
        dialog = null;
        callback = null;
        return cb;
    }
}
