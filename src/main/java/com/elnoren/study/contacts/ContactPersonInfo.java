/*
 * Holds one contact's ids, name, picture, phone and email and moves them between components as a
 * Parcelable. All six fields are strings, written and read back in the same order.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A contact: ids, name, picture, phone and email.
 */
public class ContactPersonInfo implements Parcelable {
    private String uid;
    private String puid;
    private String name;
    private String pic;
    private String phone;
    private String email;

    public ContactPersonInfo() {
    }

    /**
     * Reads uid, puid, name, pic, phone and email in that order to match writeToParcel. A field
     * added to one method must go into the other at the same place, or every later field shifts.
     */
    protected ContactPersonInfo(Parcel in) {
        uid = in.readString();
        puid = in.readString();
        name = in.readString();
        pic = in.readString();
        phone = in.readString();
        email = in.readString();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name, or the uid when there is no name. */
    public String getShowName() {
        // TextUtils.isEmpty treats null and "" alike: a name of "" with uid "u1" shows "u1", and
        // when uid is null too the result is null.
        return TextUtils.isEmpty(name) ? uid : name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(puid);
        dest.writeString(name);
        dest.writeString(pic);
        dest.writeString(phone);
        dest.writeString(email);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this to rebuild contacts from a parcel; newArray only allocates the array and
     * leaves its slots null.
     */
    public static final Creator<ContactPersonInfo> CREATOR = new Creator<ContactPersonInfo>() {
        @Override
        public ContactPersonInfo createFromParcel(Parcel in) {
            return new ContactPersonInfo(in);
        }

        @Override
        public ContactPersonInfo[] newArray(int size) {
            return new ContactPersonInfo[size];
        }
    };
}
