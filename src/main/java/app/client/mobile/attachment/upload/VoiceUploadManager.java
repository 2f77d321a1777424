/*
 * Voice case of AttachmentUploader: its local path is what the inherited upload sends, and
 * uploaded stores the reply's object id with status 2.
 */
package app.client.mobile.attachment.upload;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttVoice;

/**
 * Uploads a note's voice attachment file.
 */
public class VoiceUploadManager extends AttachmentUploader {
    private static VoiceUploadManager instance;

    private VoiceUploadManager(Context context) {
        super(context);
    }

    public static synchronized VoiceUploadManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new VoiceUploadManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    String localPath(Attachment attachment) {
        // Null when the attachment has no voice part; upload compares this value with
        // TextUtils.equals, so it also decides which attachment of the note gets replaced.
        return attachment.getAtt_voice() == null ? null : attachment.getAtt_voice().getLocal_Path();
    }

    @Override
    void uploaded(Attachment attachment, String objectId) {
        AttVoice voice = attachment.getAtt_voice();
        voice.setObjectId2(objectId);
        voice.setStatus(2);
    }
}
