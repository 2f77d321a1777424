package app.client.mobile.attachment.upload;

import java.util.HashMap;
import java.util.Map;

/**
 * Which notes are uploading (0), failed (2) or waiting for their attachments (3). A note with no
 * entry reads as -1; a finished upload removes its entry.
 */
public class NoteStatusManager {
    public static final int NONE = -1;
    private static final NoteStatusManager INSTANCE = new NoteStatusManager();
    private final Map<String, Integer> statuses = new HashMap<>();
    private String currentCid = "";

    public static NoteStatusManager getInstance() {
        return INSTANCE;
    }

    public synchronized int getStatus(String cid) {
        Integer status = statuses.get(cid);
        return status == null ? NONE : status;
    }

    public synchronized void setStatus(String cid, int status) {
        statuses.put(cid, status);
    }

    public synchronized void remove(String cid) {
        statuses.remove(cid);
    }

    /** The note being edited or uploaded in the foreground; "" for none. */
    public synchronized void setCurrentCid(String cid) {
        currentCid = cid;
    }

    public synchronized void reset() {
        statuses.clear();
    }
}
