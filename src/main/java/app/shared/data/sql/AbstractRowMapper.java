/*
 * Base for RowMapper implementations that read the current row's columns by name rather than by
 * index.
 */
package app.shared.data.sql;

import android.database.Cursor;

/**
 * Row mapper with readers of the current row's columns by name.
 */
public abstract class AbstractRowMapper<T> implements RowMapper<T> {
    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for a column the cursor lacks.
     */
    protected int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    protected long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    protected String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
