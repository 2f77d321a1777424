package app.shared.mobile.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database: one SQLite helper with the schema of every table the app's DAOs use.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "app.db";
    private static final int VERSION = 1;
    private static AppDatabaseHelper instance;
    private final Context context;

    private AppDatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
        this.context = context;
    }

    public static synchronized AppDatabaseHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AppDatabaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // notes
        db.execSQL("CREATE TABLE note (cid TEXT PRIMARY KEY, edit_status INTEGER, action INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE notebook (cid TEXT PRIMARY KEY, can_sync INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE note_image (code TEXT PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE note_draft (cid TEXT PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE dynamic_cache (type INTEGER, cursor TEXT, cid TEXT, page_no INTEGER, content TEXT, "
                + "PRIMARY KEY (type, cursor, cid, page_no))");
        db.execSQL("CREATE TABLE forward_history (id INTEGER PRIMARY KEY AUTOINCREMENT, target_type INTEGER, "
                + "target_json TEXT, forward_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
