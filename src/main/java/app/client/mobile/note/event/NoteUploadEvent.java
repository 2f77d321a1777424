package app.client.mobile.note.event;

/**
 * A note's upload status changed: 0 uploading, 1 done, 2 failed.
 */
public class NoteUploadEvent {
    public final String cid;
    public final int status;

    public NoteUploadEvent(String cid, int status) {
        this.cid = cid;
        this.status = status;
    }
}
