/*
 * Keeps notebooks in the notebook table as Gson JSON, with cid and can_sync copied into their own
 * columns for lookup; query is the one read path that getNoteBook, exist and getNotebooksByCanSync
 * share, while saveNoteBook and deleteNoteBook write by cid.
 */
package app.core.mobile.note.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.note.NoteBook;

import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;
import app.shared.mobile.dao.AppDatabaseHelper;

/**
 * Reads and writes the local notebook table.
 */
public class NoteBookDao {
    private static NoteBookDao instance;
    private final Context context;

    private NoteBookDao(Context context) {
        this.context = context;
    }

    public static synchronized NoteBookDao getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NoteBookDao(context.getApplicationContext());
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return AppDatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Parses every matching row in cursor order; no match gives an empty list, never null. The
     * where text is joined into the SQL, so only fixed clauses with one ? go in.
     */
    private List<NoteBook> query(String where, String arg) {
        List<NoteBook> books = new ArrayList<>();
        Cursor cursor = db().rawQuery("SELECT json FROM notebook WHERE " + where, new String[]{arg});
        try {
            while (cursor.moveToNext()) {
                books.add(JsonParser.getInstance().fromJson(cursor.getString(0), NoteBook.class));
            }
        } finally {
            cursor.close();
        }
        return books;
    }

    public NoteBook getNoteBook(String cid) {
        // A null cid becomes the text "null" and is matched as such; with several rows the first
        // one read wins.
        List<NoteBook> books = query("cid = ?", String.valueOf(cid));
        return books.isEmpty() ? null : books.get(0);
    }

    public boolean exist(String cid) {
        // Reads and parses the full notebook just to test presence.
        return getNoteBook(cid) != null;
    }

    public List<NoteBook> getNotebooksByCanSync(int canSync) {
        return query("can_sync = ?", String.valueOf(canSync));
    }

    /** Inserts the notebook, or replaces the stored notebook with its cid. */
    public void saveNoteBook(NoteBook book) {
        ContentValues values = new ContentValues();
        values.put("cid", book.getCid());
        // can_sync is copied at save time, so getNotebooksByCanSync sees the value from the last
        // save.
        values.put("can_sync", book.getCanSync());
        values.put("json", JsonParser.getInstance().toJson(book));
        db().insertWithOnConflict("notebook", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteNoteBook(NoteBook book) {
        db().delete("notebook", "cid = ?", new String[]{book.getCid()});
    }
}
