package com.elnoren.mobile.study.course;

import app.client.mobile.util.PrefUtils;
import lib.base.context.ContextHolder;

/**
 * The safety-filter check of course pages: markVerified keeps that the user has passed it.
 */
public class VerificationHelper {
    public static final String KEY_VERIFIED = "safe_filter_verified";
    private static final VerificationHelper INSTANCE = new VerificationHelper();

    public static VerificationHelper getInstance() {
        return INSTANCE;
    }

    public void markVerified() {
        PrefUtils.put(ContextHolder.getContext(), KEY_VERIFIED, true);
    }
}
