/*
 * Builds one placeholder per target type, plus a bound LIMIT, so no value is concatenated into the
 * SQL.
 */
package app.mobile.main.note.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.elnoren.mobile.group.ForwardHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.shared.mobile.dao.AppDatabaseHelper;

/**
 * Reads the recent forward targets, newest first.
 */
public class ForwardHistoryQuery {

    /** The newest entries of the given target types, at most limit of them. */
    public List<ForwardHistory> query(Context context, int[] targetTypes, int limit) {
        // The array has one more slot than there are types, and the last slot carries the limit.
        // For example, types {1, 3} and limit 5 give args ["1", "3", "5"].
        String[] args = new String[targetTypes.length + 1];
        for (int i = 0; i < targetTypes.length; i++) {
            args[i] = String.valueOf(targetTypes[i]);
        }
        args[targetTypes.length] = String.valueOf(limit);
        // For the same example, marks is "?,?", matching the first two args, and the last ? takes
        // the limit.
        String marks = TextUtils.join(",", Collections.nCopies(targetTypes.length, "?"));
        Cursor cursor = AppDatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT target_type, target_json FROM forward_history WHERE target_type IN (" + marks
                        + ") ORDER BY forward_time DESC LIMIT ?", args);
        List<ForwardHistory> histories = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // Columns are read by position: target_type first, then target_json.
                histories.add(new ForwardHistory(cursor.getInt(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return histories;
    }
}
