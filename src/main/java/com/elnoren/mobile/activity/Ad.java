package com.elnoren.mobile.activity;

import java.util.List;

/**
 * One splash ad of the app config, with its image URLs.
 */
public class Ad {
    private List<String> imgs;

    public List<String> getImgs() {
        return imgs;
    }
}
