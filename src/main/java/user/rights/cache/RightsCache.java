/*
 * Fetches the user's rights from the server on the shared thread pool and keeps the personRight
 * string in preferences under the key "rights". A single instance is created lazily from the
 * application context and reused.
 */
package user.rights.cache;

import android.content.Context;
import android.os.AsyncTask;

import com.gartetor.to.TData;

import app.core.mobile.ApiUrls;
import app.core.mobile.base.BaseManager;
import app.client.mobile.util.PrefUtils;
import core.common.loader.DataLoaderTask;
import app.common.task.TaskListener;
import core.json.node.DataObject;

public class RightsCache extends BaseManager {
    public static final String rightsKey = "rights";

    public static RightsCache instance;

    public static RightsCache getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the shared instance does not hold on to the
            // caller's activity.
            instance = new RightsCache(context.getApplicationContext());
        }
        return instance;
    }

    public RightsCache(Context context) {
        super(context);
    }

    public void fetchRights() {
        String url = ApiUrls.getRightsUrl();
        DataLoaderTask<DataObject> task = new DataLoaderTask(context, url, DataObject.class,
                new TaskListener() {
                    @Override
                    public void onPostExecute(Object o) {
                      TData result = (TData) o;
                      // Only a result code of 1 counts as success; anything else leaves the stored
                      // rights unchanged.
                      if (result.getResult() != 1) {
                          return;
                      }
                      DataObject data = (DataObject)result.getData();
                      if (data == null) {
                          return;
                      }

                      DataObject rights = data.getObject(rightsKey);
                      if (rights != null) {
                          String personRight = rights.getElement("personRight").asString();
                          // Overwrites the previous value, so the preference holds the most
                          // recently fetched string.
                          PrefUtils.putString(context, rightsKey, personRight);
                      }

                      DataObject curUserConfig = data.getObject("curUserConfig");
                      if (curUserConfig == null) {
                          return;
                      }
                    }
                });
        // executeOnExecutor runs the request on the thread pool, in parallel with other tasks,
        // rather than on the serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
