/*
 * Carries a web page's URL, title and viewer options between screens as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the five fields in the same order, and
 * Android uses CREATOR to rebuild the object.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the web viewer shows: the page URL, its title and the viewer options.
 */
public class WebViewerParams implements Parcelable {
    private String url;
    private String title;
    private int useClientTool;
    private int showCloseBtnOnForwardPage;
    private boolean canPull;

    public WebViewerParams() {
    }

    /**
     * Reads in the order writeToParcel writes: url, title, useClientTool,
     * showCloseBtnOnForwardPage, then canPull. Adding or moving a field means changing both
     * methods.
     */
    protected WebViewerParams(Parcel in) {
        url = in.readString();
        title = in.readString();
        useClientTool = in.readInt();
        showCloseBtnOnForwardPage = in.readInt();
        // canPull travels as an int, 1 for true and 0 for false, and only 1 reads back as true.
        canPull = in.readInt() == 1;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public void setShowCloseBtnOnForwardPage(int showCloseBtnOnForwardPage) {
        this.showCloseBtnOnForwardPage = showCloseBtnOnForwardPage;
    }

    public void setCanPull(boolean canPull) {
        this.canPull = canPull;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeInt(useClientTool);
        dest.writeInt(showCloseBtnOnForwardPage);
        dest.writeInt(canPull ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this when unparcelling, for example in getParcelableExtra or in getParcelable
     * on the fragment arguments.
     */
    public static final Creator<WebViewerParams> CREATOR = new Creator<WebViewerParams>() {
        @Override
        public WebViewerParams createFromParcel(Parcel in) {
            return new WebViewerParams(in);
        }

        @Override
        public WebViewerParams[] newArray(int size) {
            return new WebViewerParams[size];
        }
    };
}
