/*
 * Carries a department's id and name, and lets Android pass it through Intents and Bundles as a
 * Parcelable: writeToParcel writes the two strings and CREATOR rebuilds an object from them.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A department of the unit's contacts.
 */
public class ContactsDepartmentInfo implements Parcelable {
    private String id;
    private String name;

    public ContactsDepartmentInfo() {
    }

    /**
     * Reads the strings in the order writeToParcel writes them, id then name; swapping either side
     * would put the id into the name.
     */
    protected ContactsDepartmentInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The name, as a department list shows and filters it. */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContactsDepartmentInfo> CREATOR = new Creator<ContactsDepartmentInfo>() {
        @Override
        public ContactsDepartmentInfo createFromParcel(Parcel in) {
            return new ContactsDepartmentInfo(in);
        }

        @Override
        public ContactsDepartmentInfo[] newArray(int size) {
            return new ContactsDepartmentInfo[size];
        }
    };
}
