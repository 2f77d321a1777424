package com.gartetor.common;

import java.io.Serializable;

/**
 * Options of the image viewer: whether the image may be edited and the options shown.
 */
public class PreviewConfig implements Serializable {
    private int edit;
    private int showOpt;

    public void setEdit(int edit) {
        this.edit = edit;
    }

    public void setShowOpt(int showOpt) {
        this.showOpt = showOpt;
    }
}
