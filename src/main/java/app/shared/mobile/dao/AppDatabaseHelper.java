/*
 * Owns the single app.db SQLite database. getInstance hands out one helper per application
 * context, and onCreate builds every table the first time the database file is opened; the DAOs
 * then share that helper.
 */
package app.shared.mobile.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database: one SQLite helper with the schema of every table the app's DAOs use.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "app.db";
    /**
     * Raising this number is what makes SQLiteOpenHelper call onUpgrade on an installed app;
     * onCreate runs only when app.db does not exist yet.
     */
    private static final int VERSION = 1;
    private static AppDatabaseHelper instance;
    private final Context context;

    private AppDatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
        this.context = context;
    }

    /**
     * Synchronized so that two threads cannot each build a helper. The application context is kept
     * instead of the caller's, so a passed Activity is not held, and a different application
     * context, as a test may supply, replaces the cached helper.
     */
    public static synchronized AppDatabaseHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AppDatabaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 通知和信件：收到的 sendTag 0，发出的 sendTag 1，按账号 puid 区分
        db.execSQL("CREATE TABLE list_noticeinfo (puid TEXT, id INTEGER, logo TEXT, title TEXT, content TEXT,"
                + " createrPuid INTEGER, insertTime INTEGER, createrName TEXT, toNames TEXT, sourceType INTEGER,"
                + " tag TEXT, idCode TEXT, send_sign INTEGER, top INTEGER, count_all INTEGER, count_read INTEGER,"
                + " isread INTEGER, readStatus INTEGER, folderId INTEGER, letterMode TEXT, allowComments INTEGER,"
                + " receiverArray TEXT, tocc TEXT, editor_data_id TEXT, is_rtf INTEGER, rtf_content TEXT,"
                + " extend_param TEXT, imgs TEXT, attachment TEXT, reply TEXT, issuing_dept_id TEXT, sourceUrl TEXT,"
                + " isProcess INTEGER, status INTEGER, issuingArray TEXT, sendTag INTEGER, topTime INTEGER)");
        // 资源：resource_log 是服务器资源列表的本地副本，resource_recent 是待上传的最近记录
        for (String table : new String[]{"resource_log", "resource_recent"}) {
            // Both resource tables get identical columns, so ResourceLogDao, which takes a table
            // name, can serve either one.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, cataid TEXT,"
                    + " key TEXT, topSign INTEGER, orderNumber INTEGER, resourceJson TEXT)");
        }
        // notes
        db.execSQL("CREATE TABLE note (cid TEXT PRIMARY KEY, edit_status INTEGER, action INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE notebook (cid TEXT PRIMARY KEY, can_sync INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE note_image (code TEXT PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE note_draft (cid TEXT PRIMARY KEY, json TEXT)");
        // The composite primary key allows one row per type, cursor, cid and page_no; a second
        // insert with the same four values conflicts.
        db.execSQL("CREATE TABLE dynamic_cache (type INTEGER, cursor TEXT, cid TEXT, page_no INTEGER, content TEXT, "
                + "PRIMARY KEY (type, cursor, cid, page_no))");
        db.execSQL("CREATE TABLE forward_history (id INTEGER PRIMARY KEY AUTOINCREMENT, target_type INTEGER, "
                + "target_json TEXT, forward_time INTEGER)");
        db.execSQL("CREATE TABLE chapter (id INTEGER, puid TEXT, course_id INTEGER, name TEXT, download_status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
