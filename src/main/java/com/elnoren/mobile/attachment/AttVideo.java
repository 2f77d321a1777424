package com.elnoren.mobile.attachment;

/**
 * The video part of an attachment: upload status (2 done), uploaded object id and local file.
 */
public class AttVideo {
    private int status;
    private String objectId2;
    private String file_path;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }
}
