package app.shared.data.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

/**
 * Maps the cursor's current row to an item.
 */
public interface RowMapper<T> {
    T mapRow(Cursor cursor) throws SQLiteException;
}
