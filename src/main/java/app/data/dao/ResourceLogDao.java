/*
 * Reads and writes ResourceLog rows in the table named at construction. list and clear filter by
 * the signed-in user's uid from AccountManager, while add stores whatever uid the log carries.
 */
package app.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.shared.data.sql.AbstractRowMapper;
import app.shared.mobile.dao.BaseDao;

/**
 * Resource records of the signed-in user in one table of the app database: of(context) gives the
 * local copy of the user's resource list (resource_log); LocalResourceManager keeps its logs in
 * resource_recent.
 */
public class ResourceLogDao extends BaseDao {
    /**
     * Maps each column by name into a ResourceLog, so the column order of the table does not
     * matter.
     */
    private static final AbstractRowMapper<ResourceLog> MAPPER = new AbstractRowMapper<ResourceLog>() {
        @Override
        public ResourceLog mapRow(Cursor cursor) {
            ResourceLog log = new ResourceLog();
            log.setUserId(getString(cursor, "uid"));
            log.setCataid(getString(cursor, "cataid"));
            log.setKey(getString(cursor, "key"));
            log.setTopSign(getInt(cursor, "topSign"));
            log.setOrderNumber(getInt(cursor, "orderNumber"));
            log.setResourceJson(getString(cursor, "resourceJson"));
            return log;
        }
    };
    /**
     * The table name is supplied by the caller, so the same code serves more than one table.
     */
    private final String table;

    public ResourceLogDao(Context context, String table) {
        super(context);
        this.table = table;
    }

    public static ResourceLogDao of(Context context) {
        return new ResourceLogDao(context, "resource_log");
    }

    /**
     * Fetches the account on every call, so the current sign-in is always the one used.
     */
    private static String uid() {
        return AccountManager.getInstance().getAccount().getUid();
    }

    /** Removes the signed-in user's rows. */
    public void clear() {
        AppDatabase.getWritableDatabase().delete(table, "uid =?", new String[]{uid()});
    }

    /**
     * The uid comes from the log itself. A log saved under another uid will not appear in this
     * user's list or be removed by clear.
     */
    public void add(ResourceLog log) {
        ContentValues values = new ContentValues();
        values.put("uid", log.getUserId());
        values.put("cataid", log.getCataid());
        values.put("key", log.getKey());
        values.put("topSign", log.getTopSign());
        values.put("orderNumber", log.getOrderNumber());
        values.put("resourceJson", log.getResourceJson());
        // A plain insert with no conflict handling, so saving the same log twice stores two rows.
        AppDatabase.getWritableDatabase().insert(table, null, values);
    }

    /**
     * All adds commit together. An exception rolls back the whole batch, because
     * setTransactionSuccessful is never reached.
     */
    public void saveAll(List<ResourceLog> logs) {
        SQLiteDatabase db = AppDatabase.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ResourceLog log : logs) {
                add(log);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The signed-in user's rows in list order. */
    public ArrayList<ResourceLog> list() {
        Cursor cursor = AppDatabase.getReadableDatabase().query(table, null, "uid =?", new String[]{uid()},
                null, null, "orderNumber, _id");
        return new ArrayList<>(query(cursor, MAPPER));
    }
}
