/*
 * Caches feed page content in the dynamic_cache table; save, load and delete address a row by the
 * same four parts, type, cursor, cid and page number, all built by key.
 */
package app.core.mobile.note.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.shared.mobile.dao.AppDatabaseHelper;

/**
 * The cached feed pages, by feed type, cursor, cid and page number.
 */
public class DynamicStore {
    private static final String WHERE = "type = ? AND cursor = ? AND cid = ? AND page_no = ?";
    private static DynamicStore instance;
    private final Context context;

    private DynamicStore(Context context) {
        this.context = context;
    }

    public static synchronized DynamicStore getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DynamicStore(context.getApplicationContext());
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return AppDatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Every part becomes text and String.valueOf(null) gives "null", so a null cursor or cid is
     * stored and looked up as the word null, and save and load still agree.
     */
    private static String[] key(int type, String cursor, String cid, int pageNo) {
        return new String[]{String.valueOf(type), String.valueOf(cursor), String.valueOf(cid), String.valueOf(pageNo)};
    }

    /**
     * Parameter order differs from load and delete: pageNo comes before cid here, after it there.
     */
    public void saveDynamicData(int type, String cursor, int pageNo, String cid, String content) {
        String[] key = key(type, cursor, cid, pageNo);
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("cursor", key[1]);
        values.put("cid", key[2]);
        values.put("page_no", pageNo);
        values.put("content", content);
        // Replacing an existing page relies on the table's uniqueness constraint over the key
        // columns.
        db().insertWithOnConflict("dynamic_cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The cached page, or null. */
    public String loadDynamicData(int type, String cursor, String cid, int pageNo) {
        Cursor c = db().rawQuery("SELECT content FROM dynamic_cache WHERE " + WHERE, key(type, cursor, cid, pageNo));
        try {
            // Only the first matching row is returned.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public void deleteDynamicData(int type, String cursor, String cid, int pageNo) {
        db().delete("dynamic_cache", WHERE, key(type, cursor, cid, pageNo));
    }
}
