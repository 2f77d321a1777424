/*
 * Loads forward history entries, fills in each entry's target object from its stored JSON, and
 * drops entries whose notebook has an operable value of 0. loadHistories calls fillTarget on each
 * entry before checking its notebook, so the filter sees the resolved notebook. fillTarget can
 * also be called on its own, and it leaves a group or notebook that is already set untouched.
 */
package app.note.history;

import android.content.Context;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;

import app.common.json.JsonParser;
import common.util.StringUtils;
import app.mobile.main.note.data.ForwardHistoryQuery;
import app.core.mobile.note.store.NoteBookDao;

import java.util.List;

public class ForwardHistoryHelper {

    /**
     * Returns null when the query returns null; otherwise it returns the same list, changed in
     * place. An entry is removed only when its notebook is non-null with operable equal to 0.
     */
    public static List<ForwardHistory> loadHistories(Context context) {
        ForwardHistoryQuery historyQuery = new ForwardHistoryQuery();
        List<ForwardHistory> histories = historyQuery.query(context, new int[]{2}, 8);
        if (histories != null) {
            // Walk backwards so removals don't shift the remaining indices
            for (int i = histories.size() - 1; i >= 0; i--) {
                ForwardHistory history = histories.get(i);
                fillTarget(history, context);
                NoteBook book = history.getNoteBook();
                // A group-target entry keeps a null notebook unless one was already set, so it
                // passes this check and stays.
                if (book != null && book.getOperable() == 0) {
                    histories.remove(i);
                }
            }
        }
        return histories;
    }

    public static void fillTarget(ForwardHistory fh, Context context) {
        int type = fh.getTargetType();
        // 1: group target, 2: notebook target
        if (type == 1) {
            if (fh.getGroup() == null) {
                fh.setGroup(JsonParser.getInstance().fromJson(fh.getJson(), Group.class));
            }
        } else if (type == 2) {
            if (fh.getNoteBook() == null) {
                NoteBook parsedBook = JsonParser.getInstance().fromJson(fh.getJson(), NoteBook.class);
                // A null parse result or an empty cid skips the local lookup, and the parsed
                // value, which may be null, is stored as is.
                if (parsedBook != null && !StringUtils.isEmpty(parsedBook.getCid())) {
                    // Prefer the locally stored notebook over the one parsed from JSON
                    NoteBookDao bookDao = NoteBookDao.getInstance(context);
                    NoteBook localBook = bookDao.getNoteBook(parsedBook.getCid());
                    if (localBook != null) {
                        fh.setNoteBook(localBook);
                        return;
                    }
                }
                fh.setNoteBook(parsedBook);
            }
        }
    }
}
