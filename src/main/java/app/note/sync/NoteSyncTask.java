/*
 * Compares the server's note version list with the local note store and returns a count of notes
 * through the task result. It returns the fixed value 100 instead when the server's total differs
 * from the local total by more than 99. The count starts at the number of notes from
 * getLocalNotes. Each page then adds the server notes that match none of those, are not older than
 * or equal to a stored copy, and are not deletions of notes absent from the store. Pages of 500
 * are requested from the account's saved last update time. Listeners added through addListener get
 * the start, progress and end callbacks on the main thread. newParameterizedType builds the
 * generic types the JSON parser needs and is also used by DynamicListLoader.
 */
package app.note.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteVersion;
import com.elnoren.mobile.note.TNoteListData;
import com.elnoren.study.account.AccountManager;

import app.core.lib.net.http.ResponseDecoder;
import app.core.mobile.ApiUrls;
import app.core.mobile.note.store.NoteStore;
import app.client.mobile.util.PrefUtils;
import app.common.json.JsonParser;
import app.common.task.TaskListener;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Note sync task
 */
public class NoteSyncTask extends AsyncTask<Void, Integer, Integer> {
    public Context context;
    public List<TaskListener> listeners = new ArrayList<>();
    public NoteStore noteStore;
    /**
     * Stored per account: the preference key is this prefix followed by the account's puid, read
     * with a default of 0.
     */
    public static final String LAST_UPDATE_TIME_KEY = "note_last_update_time";

    public NoteSyncTask(Context context) {
        this.context = context;
        this.noteStore = NoteStore.getInstance(context);
    }

    @Override
    public Integer doInBackground(Void... params) {
        return syncNotes();
    }

    @Override
    public void onPreExecute() {
        for (TaskListener l : listeners) {
            if (l != null) {
                l.onPreExecute();
            }
        }
    }

    private int syncNotes() {
        List<Note> localNotes = noteStore.getLocalNotes();
        int localNoteCount = noteStore.getLocalNoteCount();
        int result = localNotes.size();

        //get last update time
        long lastUpdateTime = (long) PrefUtils.get(context, LAST_UPDATE_TIME_KEY +
                AccountManager.getInstance().getAccount().getPuid(), 0L);

        int pageSize = 500;
        int pageIndex = 0;
        int pageCount = 1;
        // pageIndex is incremented inside the URL call, so pages 1 to pageCount are requested.
        // pageCount starts at 1 and is replaced by the server's value after each parsed page.
        while (pageIndex < pageCount) {
            String url = ApiUrls.getNoteListUrl(context, String.valueOf(lastUpdateTime),
                    String.valueOf(++pageIndex), String.valueOf(pageSize));
            try {
                String data = ResponseDecoder.decode(url);
                // A skipped page is not retried because pageIndex has already advanced. If page 1
                // fails, pageCount stays 1 and the loop ends with just the local count.
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                JSONObject dataObject = new JSONObject(data);
                if (dataObject.optInt("result", 0) == 0) {
                    continue;
                }

                String response = dataObject.optString("data");
                ParameterizedType type = newParameterizedType(TNoteListData.class, NoteVersion.class);
                TNoteListData<NoteVersion> noteList = JsonParser.getInstance().fromJson(response, type);
                if (noteList == null) {
                    continue;
                }

                if (noteList.getList() != null) {
                    // check if count diff > 99
                    if (pageIndex == 1) {
                        int realCount = noteList.getRealCount();
                        boolean needSyncAll = false;
                        int localTotalNotes;
                        localTotalNotes = localNotes.size() + localNoteCount;

                        // Example: realCount 350 against 200 local notes plus a local count of 40
                        // gives a difference of 110, so the method returns 100 without reading
                        // further pages. A difference of exactly 99 or -99 carries on.
                        if (realCount - localTotalNotes > 99 ||
                                realCount - localTotalNotes < -99) {
                            needSyncAll = true;
                        }

                        if (needSyncAll) {
                            return 100;
                        }
                    }

                    // Trims the page's version list in place and adds the number of entries left
                    // counted.
                    int newCount = filterChangedNotes(noteList.getList(), localNotes);
                    result += newCount;
                }

                pageCount = noteList.getPageCount();
                if (pageIndex == pageCount) {
                    lastUpdateTime = noteList.getLastUpdateTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Example: A matches a local note, B is deleted and not stored, C has version 3 with stored
     * version 3, and D is neither stored nor deleted. Then A, B and C are removed and the method
     * returns 1. On return, versions holds only the counted entries.
     */
    private int filterChangedNotes(List<NoteVersion> versions, List<Note> localNotes) {
        List<String> changedNoteCids = new ArrayList<>();
        for (int i = 0; i < versions.size(); i++) {
            NoteVersion version = versions.get(i);
            boolean isLocalNote = false;
            Iterator<Note> iterator = localNotes.iterator();
            while (iterator.hasNext()) {
                Note note = iterator.next();
                if (TextUtils.equals(version.getNoteCid(), note.getCid())) {
                    // if the note is a local note, remove it
                    isLocalNote = true;
                    versions.remove(version);
                    // Stepping i back after a removal keeps the next entry, which has shifted into
                    // slot i, from being skipped.
                    i--;
                    break;
                }
            }

            if (!isLocalNote) {
                if (version.getDeleted() == 1) {
                    // if the note is deleted, check if we have it
                    Note note = noteStore.getNote(version.getNoteCid());
                    if (note != null) {
                        changedNoteCids.add(version.getNoteCid());
                    } else {
                        // we dont have it, remove it
                        versions.remove(version);
                        i--;
                    }
                } else {
                    changedNoteCids.add(version.getNoteCid());
                }
            }
        }

        // A single store lookup covers all candidate cids; cids with no stored note stay counted.
        List<Note> savedNotes = noteStore.getNotesByCids(changedNoteCids);
        // remove the versions that are not newer than the saved notes
        if (!savedNotes.isEmpty()) {
            for (int i = 0; i < versions.size(); i++) {
                NoteVersion version = versions.get(i);
                for (Note note : savedNotes) {
                    if (TextUtils.equals(version.getNoteCid(), note.getCid())) {
                        // Example: server version 3 against stored version 3 is removed from both
                        // lists, while server version 4 stays counted.
                        if (version.getVersion() <= note.getVersion()) {
                            // if version <= savedNote.version, remove it
                            versions.remove(version);
                            changedNoteCids.remove(version.getNoteCid());
                            i--;
                        }
                        break;
                    }
                }
            }
        }

        return changedNoteCids.size();
    }

    /**
     * Create a parameterized type
     */
    public static ParameterizedType newParameterizedType(final Class rawType, final Type... typeArguments) {
        // The owner type is null, so this describes a top-level class; for example, rawType
        // TNoteListData with argument NoteVersion stands for TNoteListData<NoteVersion>.
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        if (isCancelled()) {
            return;
        }
        for (TaskListener l : listeners) {
            if (l != null) {
                l.onUpdateProgress(values[0]);
            }
        }
    }

    @Override
    public void onPostExecute(Integer result) {
        super.onPostExecute(result);

        // Clearing after delivery releases every listener, so none is kept alive by the finished
        // task.
        for (TaskListener l : listeners) {
            if (l != null) {
                l.onPostExecute(result);
            }
        }
        this.listeners.clear();
    }

    /**
     * Null is ignored. A listener added after execute misses onPreExecute, which runs during the
     * execute call.
     */
    public void addListener(TaskListener listener) {
        if (listener == null) {
            return;
        }

        listeners.add(listener);
    }
}
