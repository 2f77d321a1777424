package com.elnoren.mobile.login.personalInfo;

/**
 * Extended account info: the unit (school) the account belongs to.
 */
public class UnitAccountData {
    private String uid;
    private long fid;
    private String schoolname;

    public String getUid() {
        return uid;
    }

    public long getFid() {
        return fid;
    }

    public String getSchoolname() {
        return schoolname;
    }
}
