package app.download;

import android.content.Context;
import android.database.Cursor;

import com.elnoren.mobile.rklive.RkChapterEntity;

import java.util.ArrayList;
import java.util.List;

import app.shared.mobile.dao.AppDatabaseHelper;

/**
 * The chapters of the classical courses a user downloads: the chapter table of the app database
 * (id, puid, course_id, name, download_status; status 2 is downloaded).
 */
public class ChapterDatabaseHelper {
    private final Context context;

    private ChapterDatabaseHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ChapterDatabaseHelper getInstance(Context context) {
        return new ChapterDatabaseHelper(context);
    }

    /** The chapters matching the where clause, in id order. */
    public List<RkChapterEntity> query(String where, String... args) {
        List<RkChapterEntity> chapters = new ArrayList<>();
        Cursor cursor = AppDatabaseHelper.getInstance(context).getReadableDatabase()
                .query("chapter", new String[]{"id", "name"}, where, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                RkChapterEntity chapter = new RkChapterEntity();
                chapter.setId(cursor.getLong(0));
                chapter.setName(cursor.getString(1));
                chapters.add(chapter);
            }
        } finally {
            cursor.close();
        }
        return chapters;
    }
}
