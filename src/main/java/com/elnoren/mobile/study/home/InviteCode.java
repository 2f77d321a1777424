package com.elnoren.mobile.study.home;

/**
 * One invite code of the user: the unit (dwcode, fid, display name), its home page URL, and
 * whether it is the active one (isActive 1).
 */
public class InviteCode {
    private String dwcode;
    private String displayname;
    private long fid;
    private String weburl;
    private int isActive;

    public String getDwcode() {
        return dwcode;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public long getFid() {
        return fid;
    }

    public String getWeburl() {
        return weburl;
    }

    public int getIsActive() {
        return isActive;
    }
}
