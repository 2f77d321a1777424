package com.elnoren.mobile.attachment;

/**
 * An attachment of a note or reply; type 26 is a voice, 29 a video.
 */
public class Attachment {
    private int attachmentType;
    private AttVoice att_voice;
    private AttVideo att_video;

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public AttVoice getAtt_voice() {
        return att_voice;
    }

    public AttVideo getAtt_video() {
        return att_video;
    }

}
