/*
 * Holds one note as the local store keeps it and the server exchanges it, mostly as plain getters
 * and setters over its fields. Its sync state lives in editStatus and action: the note editor in
 * this program saves with editStatus 1 and action 1 before uploading. Attachments sit in a list,
 * and getAttachments turns that list into JSON text on each call; imgs holds image records.
 */
package com.elnoren.mobile.note;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A note. editStatus: 0 unedited, 2 deleted, 4 only its notebook, top or sort changed, 5 draft.
 * A non-zero action marks a local change the server has not taken yet; it is reset to 0 once
 * the server has the note.
 */
public class Note {
    /**
     * Id the local store reads and writes the note under, so two notes must not share it.
     */
    private String cid;
    private String title;
    private String content;
    private String notebookCid;
    private int editStatus;
    /**
     * Saving onto a stored note in the editor leaves this version as it was.
     */
    private int version;
    private long updateTime;
    private int top;
    private int sort;
    private int category;
    private int isRtf;
    private int action;
    private int isNormalSave;
    private int resourcesType;
    private String resourcesId;
    private String extension;
    private String tag;
    private int picture_uploaded;
    private String relationId;
    private String editorId;
    private EditorData editorData;
    /**
     * Null means no attachments, and getAttachments then returns null; an empty list instead gives
     * the JSON text [].
     */
    private ArrayList<Attachment> attachment;
    /**
     * Image records with code, server URL and local file, as the image table keeps them.
     */
    private List<NoteImage> imgs;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    public void setNotebookCid(String notebookCid) {
        this.notebookCid = notebookCid;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getCategory() {
        return category;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setIsNormalSave(int isNormalSave) {
        this.isNormalSave = isNormalSave;
    }

    public int getResourcesType() {
        return resourcesType;
    }

    public String getResourcesId() {
        return resourcesId;
    }

    public String getExtension() {
        return extension;
    }

    public String getTag() {
        return tag;
    }

    public int getPicture_uploaded() {
        return picture_uploaded;
    }

    public void setPicture_uploaded(int picture_uploaded) {
        this.picture_uploaded = picture_uploaded;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public void setEditorId(String editorId) {
        this.editorId = editorId;
    }

    public EditorData getEditorData() {
        return editorData;
    }

    public ArrayList<Attachment> getAttachment() {
        return attachment;
    }

    /** The attachments as the JSON text the server takes, or null without attachments. */
    public String getAttachments() {
        // A new Gson serialises the list on each call, so later edits to the list show in the next
        // result.
        return attachment == null ? null : new Gson().toJson(attachment);
    }

    public List<NoteImage> getImgs() {
        return imgs;
    }
}
