/*
 * Holds one recycle-bin note's cid, title and owning notebook cid, read-only through getters.
 */
package com.elnoren.mobile.note.bean;

/**
 * A note in the recycle bin.
 */
public class RecycleBean {
    private String cid;
    private String title;
    private String notebookCid;

    public String getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }

    public String getNotebookCid() {
        return notebookCid;
    }
}
