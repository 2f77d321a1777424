package app.client.mobile.note.event;

/**
 * The server took a note in a sync (sticky).
 */
public class NoteUpdatedEvent {
    public String cid;

    public void setCid(String cid) {
        this.cid = cid;
    }
}
