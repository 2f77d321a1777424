/*
 * Keeps each note as a JSON row in the note table, with cid, edit_status and action copied into
 * their own columns so they can be queried. Reads go through query, which parses the json column
 * back into Note objects. Writes serialize the whole note and insert it with conflict replacement.
 * One shared instance is tied to the application context. updateNotes wraps its inserts in one
 * transaction.
 */
package app.core.mobile.note.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.note.Note;

import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;
import app.shared.mobile.dao.AppDatabaseHelper;

/**
 * Reads and writes the local note table. A note whose action is not 0 is a local change the
 * server has not taken yet.
 */
public class NoteStore {
    private static NoteStore instance;
    private final Context context;

    private NoteStore(Context context) {
        this.context = context;
    }

    public static synchronized NoteStore getInstance(Context context) {
        // The instance is rebuilt when the stored context is not the same object as the caller's
        // application context, since the comparison is by reference.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NoteStore(context.getApplicationContext());
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return AppDatabaseHelper.getInstance(context).getWritableDatabase();
    }

    private List<Note> query(String where, String... args) {
        List<Note> notes = new ArrayList<>();
        // The where text is concatenated into the SQL, so callers pass fixed clause text and put
        // every value in args behind a ? placeholder.
        Cursor cursor = db().rawQuery("SELECT json FROM note WHERE " + where, args);
        try {
            while (cursor.moveToNext()) {
                // There is no ORDER BY, so notes come back in whatever order SQLite returns the
                // rows.
                notes.add(JsonParser.getInstance().fromJson(cursor.getString(0), Note.class));
            }
        } finally {
            cursor.close();
        }
        return notes;
    }

    public Note getNote(String cid) {
        List<Note> notes = query("cid = ?", cid);
        // If several rows match the cid, only the first row returned is used.
        return notes.isEmpty() ? null : notes.get(0);
    }

    /**
     * Runs one query per cid. Missing cids are skipped, so the result can be shorter than the
     * input, and a cid listed twice gives its note twice.
     */
    public List<Note> getNotesByCids(List<String> cids) {
        List<Note> notes = new ArrayList<>();
        for (String cid : cids) {
            Note note = getNote(cid);
            if (note != null) {
                notes.add(note);
            }
        }
        return notes;
    }

    public List<Note> getNotes(int editStatus) {
        return query("edit_status = ?", String.valueOf(editStatus));
    }

    /** The notes with local changes not yet on the server. */
    public List<Note> getLocalNotes() {
        return query("action != 0");
    }

    /** The number of notes that are as the server has them. */
    public int getLocalNoteCount() {
        // Counts the rows whose action is 0, the complement of getLocalNotes, and casts the long
        // count to int.
        return (int) DatabaseUtils.queryNumEntries(db(), "note", "action = 0");
    }

    public boolean exist(String cid) {
        return getNote(cid) != null;
    }

    /** Inserts the note, or replaces the stored note with its cid. */
    public void insertNote(Note note) {
        ContentValues values = new ContentValues();
        values.put("cid", note.getCid());
        values.put("edit_status", note.getEditStatus());
        values.put("action", note.getAction());
        values.put("json", JsonParser.getInstance().toJson(note));
        // With CONFLICT_REPLACE, a row that clashes on a unique column is deleted and the new row
        // is inserted in its place, so every column is rewritten.
        db().insertWithOnConflict("note", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateNote(Note note) {
        insertNote(note);
    }

    /**
     * Returns true whenever it returns at all. An exception from insertNote skips
     * setTransactionSuccessful, so endTransaction rolls back every insert made in this call.
     */
    public boolean updateNotes(List<Note> notes) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Note note : notes) {
                insertNote(note);
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public void deleteNote(Note note) {
        deleteNote(note.getCid());
    }

    public void deleteNote(String cid) {
        // Removes every row with this cid. An unknown cid deletes nothing.
        db().delete("note", "cid = ?", new String[]{cid});
    }
}
