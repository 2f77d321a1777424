package com.elnoren.mobile.group;

/**
 * A user mentioned in a reply: the names the mention shows in the text, and the user's ids.
 */
public class AtToInfo {
    private String uid;
    private String puid;
    private String[] displayNames;

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }

    public String[] getDisplayNames() {
        return displayNames == null ? new String[0] : displayNames;
    }
}
