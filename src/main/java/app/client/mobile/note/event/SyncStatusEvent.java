package app.client.mobile.note.event;

/**
 * A note sync ended (sticky): when, whether it succeeded and whether anything changed.
 */
public class SyncStatusEvent {
    public final String message;
    public final long time;
    public final boolean success;
    public final boolean changed;

    public SyncStatusEvent(String message, long time, boolean success, boolean changed) {
        this.message = message;
        this.time = time;
        this.success = success;
        this.changed = changed;
    }
}
