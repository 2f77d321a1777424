package com.elnoren.mobile.login.model;

/**
 * Whether the current user follows someone (1 yes, 0 no).
 */
public class AttentionState {
    private int isFollower;

    public int getIsFollower() {
        return isFollower;
    }
}
