package com.elnoren.mobile.note;

/**
 * An image of a note, keyed by its code: the server URL once uploaded and the local file.
 */
public class NoteImage {
    private String code;
    private String imgUrl;
    private String localPath;
    private boolean uploadOriginal;

    public String getCode() {
        return code;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isUploadOriginal() {
        return uploadOriginal;
    }
}
