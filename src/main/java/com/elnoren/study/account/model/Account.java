/*
 * Holds a user's ids, name and profile values and passes them between components as a Parcelable.
 * AccountManager also stores it as JSON and builds a guest from it with puid "0" and uid "guest"
 * when no one is signed in.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user (or a user shown by a screen).
 */
public class Account implements Parcelable {
    private String puid;
    private String uid;
    private String name;
    private int sex;
    private int rights;
    private int isCertify;
    private long wfwfid;

    /**
     * Leaves every field null or zero; AccountManager fills in only puid and uid for its guest.
     */
    public Account() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with wfwfid as a long; the
     * two lists must change together.
     */
    protected Account(Parcel in) {
        puid = in.readString();
        uid = in.readString();
        name = in.readString();
        sex = in.readInt();
        rights = in.readInt();
        isCertify = in.readInt();
        wfwfid = in.readLong();
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setRights(int rights) {
        this.rights = rights;
    }

    public int getIsCertify() {
        return isCertify;
    }

    public void setIsCertify(int isCertify) {
        this.isCertify = isCertify;
    }

    public long getWfwfid() {
        return wfwfid;
    }

    public void setWfwfid(long wfwfid) {
        this.wfwfid = wfwfid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(puid);
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeInt(sex);
        dest.writeInt(rights);
        dest.writeInt(isCertify);
        dest.writeLong(wfwfid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild accounts from a parcel, one at a time or as an array.
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
