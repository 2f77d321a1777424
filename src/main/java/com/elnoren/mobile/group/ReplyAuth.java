package com.elnoren.mobile.group;

/**
 * Rights on other users' replies (1 allowed): update, delete, pin.
 */
public class ReplyAuth {
    private int update;
    private int delete;
    private int topSet;

    public int getUpdate() {
        return update;
    }

    public int getDelete() {
        return delete;
    }

    public int getTopSet() {
        return topSet;
    }
}
