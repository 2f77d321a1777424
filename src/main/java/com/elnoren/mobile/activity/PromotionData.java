package com.elnoren.mobile.activity;

import java.util.List;

/**
 * The promotion part of the app config.
 */
public class PromotionData {
    private int forbidShare;
    private List<Ad> ad;

    public int getForbidShare() {
        return forbidShare;
    }

    public List<Ad> getAd() {
        return ad;
    }
}
