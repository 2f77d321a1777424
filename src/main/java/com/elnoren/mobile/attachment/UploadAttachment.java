package com.elnoren.mobile.attachment;

/**
 * An attachment file handed to an upload manager: the attachment, its type, whether it is
 * uploaded, the id of what it belongs to (a note cid) and where that comes from.
 */
public class UploadAttachment {
    private Attachment attachment;
    private int isUploaded;
    private String id;
    private int from;
    private int attachmentType;

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }
}
