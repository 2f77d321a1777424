/*
 * Uploads one locally stored notebook, named by cid as the first execute argument, and applies the
 * server's reply to the local notebook store. The task returns null for guests or an empty uid,
 * for unknown cids, and for notebooks whose edit status is 2 with canSync 1. Otherwise the
 * notebook's fields go into the request URL. When the reply has a result of 1, the "action" field
 * decides whether the returned version and update time are saved, the notebook is replaced, or it
 * is deleted. The listener gets the start callback and then the outcome on the main thread, after
 * which it is dropped.
 */
package app.note.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import app.core.lib.net.http.ResponseDecoder;
import app.core.mobile.ApiUrls;
import app.core.mobile.note.store.NoteBookDao;
import app.common.json.JsonParser;
import app.common.task.TaskListener;

import org.json.JSONObject;

/**
 * notebook sync task
 */

public class NoteBookSyncTask extends AsyncTask<String, String, TData<String>> {
    public TaskListener listener;
    public Context context;
    public NoteBookDao bookStore;

    public NoteBookSyncTask(Context context) {
        this.context = context;
        this.bookStore = NoteBookDao.getInstance(context);
    }

    /**
     * Reads the current account's uid on every call, so the next run sees any login change made in
     * between.
     */
    private boolean isLoggedIn() {
        String uid = AccountManager.getInstance().getAccount().getUid();
        if (TextUtils.isEmpty(uid) || "guest".equals(uid)) {
            // not logged in
            return false;
        }

        return true;
    }

    /**
     * Does nothing once the task is cancelled, so a cancelled sync sends no further progress to
     * the listener.
     */
    @Override
    public void onProgressUpdate(String... values) {
        if (isCancelled()) {
            return;
        }

        if (listener != null) {
            listener.onUpdateProgress(values[0]);
        }
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    public TData<String> doInBackground(String... params) {
        if (!isLoggedIn()) {
            return null;
        }

        String cid = params[0];
        NoteBook book = bookStore.getNoteBook(cid);
        if (book == null) {
            return null;
        }

        // A notebook with no parent cid is sent with parent "0".
        String pid = book.getPcid();
        if (TextUtils.isEmpty(pid)) {
            pid = "0";
        }
        if (book.getEditStatus() == 2 && book.getCanSync() == 1) {
            return null;
        }

        String url = ApiUrls.getNoteBookUrl(context, book.getCid(), book.getName(),
                pid, book.getOpenedState(),
                book.getTop(),
                book.getSort(),
                book.getEditStatus() == 2,
                book.getFriendsGroupIds(),
                book.getCircleGroupIds(),
                book.getVersion(), book.getIntroduce(),
                book.getUsersGroupId(),
                book.getDeptIds(), null);
        String error = null;
        boolean isFailed = false;
        try {
            String data = ResponseDecoder.decode(url);
            if (TextUtils.isEmpty(data)) {
                return null;
            }

            JSONObject dataObject = new JSONObject(data);
            // A reply whose "result" is missing or not 1 counts as a failure and takes its
            // errorMsg.
            if (dataObject.optInt("result", 0) == 1) {
                dataObject = dataObject.optJSONObject("data");
                String action = dataObject.optString("action");
                // With no action, only version and updateTime from the returned notebook are
                // copied onto the local one before it is saved.
                if (TextUtils.isEmpty(action)) {
                    JSONObject bookObject = dataObject.optJSONObject("notebook");
                    int version = bookObject.optInt("version");
                    long updateTime = bookObject.optLong("updateTime");

                    book.setVersion(version);
                    book.setUpdateTime(updateTime);
                    bookStore.saveNoteBook(book);
                } else if ("update".equals(action)) {
                    String bookJson = dataObject.optString("notebook");
                    NoteBook updatedBook = JsonParser.getInstance().fromJson(bookJson, NoteBook.class);
                    // The server's copy replaces the local one only when it parses and carries a
                    // cid.
                    if (updatedBook != null && !TextUtils.isEmpty(updatedBook.getCid())) {
                        bookStore.saveNoteBook(updatedBook);
                    }
                } else if ("delete".equals(action)) {
                    bookStore.deleteNoteBook(book);
                }
            } else {
                error = dataObject.optString("errorMsg");
                isFailed = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            isFailed = true;
        }

        // Example: a reply with result 0 and errorMsg "x" gives result 0 with errorMsg "x", while
        // a handled action gives result 1 and no message.
        TData<String> data = new TData<>();
        if (!isFailed) {
            data.setResult(1);
        } else {
            data.setResult(0);
            data.setErrorMsg(error);
        }

        return data;
    }

    @Override
    public void onPostExecute(TData<String> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
        // Cleared after the single delivery so the finished task no longer holds the listener.
        listener = null;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }
}
