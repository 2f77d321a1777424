package com.elnoren.mobile.study.home;

/**
 * The home toolbar's background for one invite code (unit).
 */
public class ToolbarBackground {
    public final String dwcode;

    public ToolbarBackground(String dwcode) {
        this.dwcode = dwcode;
    }
}
