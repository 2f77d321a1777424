/*
 * Saves whole draft notes as Gson JSON in the note_draft table beside their cid, through
 * AppDatabaseHelper's writable database; one instance per application context.
 */
package app.core.mobile.note.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.note.Note;

import app.common.json.JsonParser;
import app.shared.mobile.dao.AppDatabaseHelper;

/**
 * The draft notes, kept apart from the note table.
 */
public class DraftStore {
    private static DraftStore instance;
    private final Context context;

    private DraftStore(Context context) {
        this.context = context;
    }

    public static synchronized DraftStore getInstance(Context context) {
        // Keeps the application context only, so a caller passing an Activity does not tie the
        // instance to it; a different application context gets a new instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DraftStore(context.getApplicationContext());
        }
        return instance;
    }

    /** Inserts the draft, or replaces the stored draft with its cid. */
    public void saveDraft(Note note) {
        ContentValues values = new ContentValues();
        values.put("cid", note.getCid());
        values.put("json", JsonParser.getInstance().toJson(note));
        // Writes synchronously on the calling thread.
        AppDatabaseHelper.getInstance(context).getWritableDatabase()
                .insertWithOnConflict("note_draft", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
