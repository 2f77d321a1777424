package com.elnoren.mobile.group;

import com.elnoren.mobile.note.NoteBook;

/**
 * A recent forward target: its type (1 group, 2 notebook), its JSON as stored, and the target
 * once resolved.
 */
public class ForwardHistory {
    private final int targetType;
    private final String json;
    private Group group;
    private NoteBook noteBook;

    public ForwardHistory(int targetType, String json) {
        this.targetType = targetType;
        this.json = json;
    }

    public int getTargetType() {
        return targetType;
    }

    public String getJson() {
        return json;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }
}
