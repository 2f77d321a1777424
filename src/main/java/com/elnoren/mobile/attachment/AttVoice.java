package com.elnoren.mobile.attachment;

/**
 * The voice part of an attachment: upload status (2 done), uploaded object id and local file.
 */
public class AttVoice {
    private int status;
    private String objectId2;
    private String local_Path;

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

    public String getLocal_Path() {
        return local_Path;
    }

    public void setLocal_Path(String local_Path) {
        this.local_Path = local_Path;
    }
}
