/*
 * Keeps an integer status per string key in a shared, lazily created list. updateStatus overwrites
 * the first entry whose key matches, or appends a new one. getStatus returns the first match, or 0
 * for an unknown key, so an unknown key reads the same as a stored 0. Both methods walk a copy of
 * the list.
 */
package app.note.sync;

import app.core.mobile.note.model.SyncStatusEntry;
import common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SyncStatusRegistry {
    public static SyncStatusRegistry instance;
    public List<SyncStatusEntry> entries = new ArrayList<>();

    public static SyncStatusRegistry getInstance() {
        if (instance == null) {
            instance = new SyncStatusRegistry();
        }
        return instance;
    }

    public void updateStatus(String key, int status) {
        for (SyncStatusEntry entry : new ArrayList<>(entries)) {
            if (StringUtils.isEqual(key, entry.getKey())) {
                entry.setStatus(status);
                return;
            }
        }

        entries.add(new SyncStatusEntry(key, status));
    }

    public int getStatus(String key) {
        ArrayList<SyncStatusEntry> list = new ArrayList<>(entries);
        for (SyncStatusEntry entry : list) {
            if (StringUtils.isEqual(key, entry.getKey())) {
                return entry.getStatus();
            }
        }

        return 0;
    }

    /**
     * After this, every key reads 0 until it is set again.
     */
    public void clearStatuses() {
        entries.clear();
    }
}
