/*
 * Moves notes from the note store into the draft store on a background thread, then reports
 * completion to an optional listener. The single instance keeps the last task in syncTask, so a
 * call made while that task is running returns at once and its listener is never called. For each
 * fetched note, the "caogao_" prefix is stripped from the cid, and from the editor data id when
 * editor data exists. The note is then saved as a draft and deleted from the note store under the
 * cid it had before stripping.
 */
package app.note.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.note.Note;

import app.core.mobile.base.BaseManager;
import app.core.mobile.note.store.DraftStore;
import app.core.mobile.note.store.NoteStore;
import app.common.task.TaskListener;
import common.util.StringUtils;

import java.util.List;

/**
 * draft syncer
 */

public class DraftSyncer extends BaseManager {
    public static DraftSyncer instance;
    public AsyncTask<Void, Void, Void> syncTask;

    public DraftSyncer(Context context) {
        super(context);
    }

    /**
     * Built from the application context, so the shared instance holds no reference to whatever
     * context the caller passed in.
     */
    public static DraftSyncer getInstance(Context ctx) {
        if (instance == null) {
            instance = new DraftSyncer(ctx.getApplicationContext());
        }
        return instance;
    }

    public void syncDrafts(final TaskListener listener) {
        if (syncTask != null && syncTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        syncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                List<Note> notes = NoteStore.getInstance(context).getNotes(5);
                if (notes != null) {
                    for (Note note : notes) {
                        note.getEditorData();
                        String cid = note.getCid();
                        if (!StringUtils.isEmpty(cid)) {
                            // Example: cid "caogao_42" becomes "42", and the editor data id and
                            // editor id are also set to "42". Cids without the prefix are saved
                            // unchanged, and so are empty ones.
                            if (cid.startsWith("caogao_")) {
                                note.setCid(cid.replace("caogao_", ""));
                                if (note.getEditorData() != null) {
                                    note.getEditorData().setId(note.getCid());
                                    note.setEditorId(note.getCid());
                                }
                            }
                        }
                        DraftStore.getInstance(context).saveDraft(note);
                        // removes the entry stored under the original cid
                        NoteStore.getInstance(context).deleteNote(cid);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (listener != null) {
                    listener.onPostExecute(aVoid);
                }
            }
        };

        // Runs on the shared thread pool, so it can overlap other AsyncTasks instead of queuing
        // behind them on the serial executor.
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
