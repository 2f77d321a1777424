/*
 * Pairs a fixed key with a mutable int status; after construction only the status can change,
 * through setStatus.
 */
package app.core.mobile.note.model;

/**
 * A key and its sync status.
 */
public class SyncStatusEntry {
    private final String key;
    private int status;

    public SyncStatusEntry(String key, int status) {
        this.key = key;
        this.status = status;
    }

    public String getKey() {
        return key;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
