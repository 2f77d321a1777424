/*
 * Stores each note image as its Gson JSON in the note_image table beside its code, and reads it
 * back by that code; the database comes from AppDatabaseHelper on each call.
 */
package app.core.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.note.NoteImage;

import app.common.json.JsonParser;
import app.shared.mobile.dao.AppDatabaseHelper;

/**
 * Image rows of notes keyed by image code, with their URLs and local files.
 */
public class NoteImageDao {
    private static NoteImageDao instance;
    private final Context context;

    private NoteImageDao(Context context) {
        this.context = context;
    }

    public static synchronized NoteImageDao getInstance(Context context) {
        // Only the application context is kept; a caller with a different application context
        // replaces the instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NoteImageDao(context.getApplicationContext());
        }
        return instance;
    }

    /** The stored image with this code, or null. */
    public NoteImage getByCode(String code) {
        Cursor cursor = AppDatabaseHelper.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT json FROM note_image WHERE code = ?", new String[]{code});
        try {
            // Only the first matching row is read; a null or empty json value also yields null
            // through JsonParser.
            return cursor.moveToFirst() ? JsonParser.getInstance().fromJson(cursor.getString(0), NoteImage.class) : null;
        } finally {
            cursor.close();
        }
    }

    public void save(NoteImage image) {
        ContentValues values = new ContentValues();
        values.put("code", image.getCode());
        values.put("json", JsonParser.getInstance().toJson(image));
        // CONFLICT_REPLACE deletes the conflicting row and inserts the new one, which happens only
        // when the table's constraints make code unique.
        AppDatabaseHelper.getInstance(context).getWritableDatabase()
                .insertWithOnConflict("note_image", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
