/*
 * Video case of AttachmentUploader: gives the video file path that the inherited upload sends and
 * uses to find the matching attachment in the stored note, then records the object id from the
 * reply.
 */
package app.client.mobile.attachment.upload;

import android.content.Context;

import com.elnoren.mobile.attachment.AttVideo;
import com.elnoren.mobile.attachment.Attachment;

/**
 * Uploads a note's video attachment file.
 */
public class VideoUploadManager extends AttachmentUploader {
    private static VideoUploadManager instance;

    private VideoUploadManager(Context context) {
        super(context);
    }

    public static synchronized VideoUploadManager getInstance(Context context) {
        // Keeps only the application context; a caller with a different application context gets a
        // fresh instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new VideoUploadManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    String localPath(Attachment attachment) {
        return attachment.getAtt_video() == null ? null : attachment.getAtt_video().getFile_path();
    }

    @Override
    void uploaded(Attachment attachment, String objectId) {
        AttVideo video = attachment.getAtt_video();
        video.setObjectId2(objectId);
        video.setStatus(2);
    }
}
