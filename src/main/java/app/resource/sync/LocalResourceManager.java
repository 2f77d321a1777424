/*
 * Keeps the signed-in user's resource data in the app database. toResourceLog turns a Resource
 * into a ResourceLog stamped with the current account's uid and the resource's JSON. The log
 * methods read, save and clear the resource_recent table, each through a fresh ResourceLogDao, and
 * clearResources empties the DAO that ResourceLogDao.of returns. Only refreshLocal runs off the
 * caller's thread.
 */
package app.resource.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;
import app.common.task.TaskListener;
import app.data.dao.ResourceLogDao;

/**
 * The signed-in user's resources on the phone: the local copy of the server's list
 * (ResourceLogDao.of) and the recent-resource logs kept until they are uploaded (table LOGS).
 */
public class LocalResourceManager {
    public static final String LOGS = "resource_recent";
    private static final LocalResourceManager INSTANCE = new LocalResourceManager();

    public static LocalResourceManager getInstance() {
        return INSTANCE;
    }

    public static ResourceLog toResourceLog(Context context, Resource resource) {
        ResourceLog log = new ResourceLog();
        // The uid is read from the account AccountManager holds at call time, so a log built
        // before an account switch keeps the old user's id.
        log.setUserId(AccountManager.getInstance().getAccount().getUid());
        log.setCataid(resource.getCataid());
        log.setKey(resource.getKey());
        log.setTopSign(resource.getTopsign());
        log.setResource(resource);
        log.setResourceJson(JsonParser.getInstance().toJson(resource));
        return log;
    }

    private static ResourceLogDao logs(Context context) {
        return new ResourceLogDao(context, LOGS);
    }

    /** Reads the logs on the sync queue and hands the listener their ArrayList. */
    public void refreshLocal(final Context context, final TaskListener listener) {
        // The list is read on the executor that ResourceSyncManager.getSyncExecutor() returns,
        // queued behind the tasks already sent to it, and AsyncTask delivers the result to
        // onPostExecute on the main thread.
        new AsyncTask<Void, Void, ArrayList<ResourceLog>>() {
            @Override
            protected ArrayList<ResourceLog> doInBackground(Void... voids) {
                return logs(context).list();
            }

            @Override
            protected void onPostExecute(ArrayList<ResourceLog> result) {
                listener.onPostExecute(result);
            }
        }.executeOnExecutor(ResourceSyncManager.getSyncExecutor());
    }

    public boolean hasLogs(Context context) {
        // Loads every row just to test for one, on the calling thread.
        return !logs(context).list().isEmpty();
    }

    public void saveLogs(Context context, List<ResourceLog> list) {
        logs(context).saveAll(list);
    }

    public void clearLogs(Context context) {
        logs(context).clear();
    }

    public void clearResources(Context context) {
        ResourceLogDao.of(context).clear();
    }
}
