package com.elnoren.mobile.note;

/**
 * A note's info as the note service gives it for a cid.
 */
public class NoteInfo {
    private String cid;
    private String title;
    private int version;

    public String getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }

    public int getVersion() {
        return version;
    }
}
