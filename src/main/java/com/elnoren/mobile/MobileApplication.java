package com.elnoren.mobile;

import android.app.Application;

import lib.base.context.ContextHolder;

/**
 * Sets up the app-wide context holders before any screen starts.
 */
public class MobileApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ContextHolder.init(this);
    }
}
