package com.elnoren.mobile.group;

/**
 * A topic as its reply list sees it: what the current user may do in it.
 */
public class Topic {
    private UserAuth userAuth;

    public UserAuth getUserAuth() {
        return userAuth;
    }
}
