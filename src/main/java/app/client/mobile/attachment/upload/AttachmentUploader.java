package app.client.mobile.attachment.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.note.Note;

import org.json.JSONObject;

import java.util.ArrayList;

import app.core.mobile.note.store.NoteStore;
import app.core.mobile.picture.ImageUploader;
import app.note.sync.StoredNoteUploadTask;

/**
 * Uploads a note's attachment file in the background, then keeps the object id on the stored
 * note and uploads the note again.
 */
abstract class AttachmentUploader {
    protected final Context context;

    AttachmentUploader(Context context) {
        this.context = context;
    }

    /** The attachment's local file, or null when it has none of this kind. */
    abstract String localPath(Attachment attachment);

    /** Marks the attachment uploaded (status 2) under the object id. */
    abstract void uploaded(Attachment attachment, String objectId);

    public void upload(final UploadAttachment upload) {
        final String path = localPath(upload.getAttachment());
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                return ImageUploader.uploadFile(context, path);
            }

            @Override
            protected void onPostExecute(JSONObject reply) {
                NoteStore store = NoteStore.getInstance(context);
                Note note = store.getNote(upload.getId());
                if (reply == null || note == null) {
                    return;
                }
                uploaded(upload.getAttachment(), reply.optString("objectId"));
                ArrayList<Attachment> attachments = note.getAttachment();
                for (int i = 0; attachments != null && i < attachments.size(); i++) {
                    if (TextUtils.equals(path, localPath(attachments.get(i)))) {
                        attachments.set(i, upload.getAttachment());
                    }
                }
                store.updateNote(note);
                new StoredNoteUploadTask(context).execute(note.getCid());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
