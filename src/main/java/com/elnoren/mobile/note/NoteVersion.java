package com.elnoren.mobile.note;

/**
 * The server's version record of a note; deleted 1 means the server deleted it.
 */
public class NoteVersion {
    private String noteCid;
    private int deleted;
    private int version;

    public String getNoteCid() {
        return noteCid;
    }

    public int getDeleted() {
        return deleted;
    }

    public int getVersion() {
        return version;
    }
}
