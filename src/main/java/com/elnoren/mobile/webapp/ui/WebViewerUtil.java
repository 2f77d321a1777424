package com.elnoren.mobile.webapp.ui;

import core.bus.LiveDataBus;

/**
 * Tells the open web viewers that the user's data changed: notifyChanged posts the update type
 * on the LiveDataBus channel KEY_UPDATE, which the viewers observe.
 */
public class WebViewerUtil {
    public static final String KEY_UPDATE = "web_viewer_update";
    private static final WebViewerUtil INSTANCE = new WebViewerUtil();
    private int updateType;

    public static WebViewerUtil getInstance() {
        return INSTANCE;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void notifyChanged() {
        LiveDataBus.get(KEY_UPDATE, Integer.class).postValue(updateType);
    }
}
