/*
 * Gives DAOs the shared AppDatabaseHelper and three cursor readers. The readers map rows with a
 * RowMapper and close the cursor in a finally block, even when mapping throws.
 */
package app.shared.mobile.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.shared.data.sql.RowMapper;

/**
 * Base of the DAOs on the app database. The cursor helpers read the rows and close the cursor.
 */
public class BaseDao {
    protected AppDatabaseHelper AppDatabase;

    public BaseDao(Context context) {
        AppDatabase = AppDatabaseHelper.getInstance(context);
    }

    protected boolean exist(Cursor cursor) {
        try {
            // A null cursor, or one with no rows, counts as absent.
            return cursor != null && cursor.moveToFirst();
        } finally {
            close(cursor);
        }
    }

    /** The first row, or null. */
    protected <T> T get(Cursor cursor, RowMapper<T> mapper) {
        try {
            return cursor != null && cursor.moveToFirst() ? mapper.mapRow(cursor) : null;
        } finally {
            close(cursor);
        }
    }

    /**
     * Starts from the cursor's initial position before the first row, so a fresh cursor yields
     * every row. A null or empty cursor yields an empty list, never null.
     */
    protected <T> List<T> query(Cursor cursor, RowMapper<T> mapper) {
        List<T> list = new ArrayList<>();
        try {
            while (cursor != null && cursor.moveToNext()) {
                list.add(mapper.mapRow(cursor));
            }
        } finally {
            close(cursor);
        }
        return list;
    }

    private static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
