/*
 * Holds a profile's uid, puid, name and pic as strings that only getters expose; nothing in the
 * class sets them.
 */
package com.elnoren.mobile.group;

/**
 * A person's or an organisation's profile.
 */
public class UserProfile {
    private String uid;
    private String puid;
    private String name;
    private String pic;

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }
}
