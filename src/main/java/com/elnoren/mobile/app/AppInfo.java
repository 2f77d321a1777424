/*
 * Carries one app entry between Android components as a Parcelable: writeToParcel flattens the
 * five fields, and CREATOR rebuilds an AppInfo through the Parcel constructor, so both must walk
 * the fields in the same order.
 */
package com.elnoren.mobile.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app of the app list (a subject among them): its ids, name, page URL and how the viewer opens it.
 */
public class AppInfo implements Parcelable {
    private String aid;
    private String cataId;
    private String name;
    private String url;
    private int useClientTool;

    public AppInfo() {
    }

    /**
     * Reads in the exact order writeToParcel writes (aid, cataId, name, url, useClientTool);
     * adding or moving a field on one side only shifts every later value.
     */
    protected AppInfo(Parcel in) {
        aid = in.readString();
        cataId = in.readString();
        name = in.readString();
        url = in.readString();
        useClientTool = in.readInt();
    }

    public String getAid() {
        return aid;
    }

    public String getCataId() {
        return cataId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aid);
        dest.writeString(cataId);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(useClientTool);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
