/*
 * Keeps a local store of resource logs in step with a server. It downloads the resource list and
 * rewrites the local database, uploads pending local logs and then downloads again, and sends
 * single usage and state reports. The database writes and parsing of fetchRemoteResources,
 * uploadRecentLogs and refreshLocalResources all run on the one single-thread executor, so their
 * background steps run one after another. syncResources is the entry point: it uploads first when
 * LocalResourceManager still holds logs, and otherwise refreshes directly. Replies to the list and
 * upload requests are JSON objects whose result field must be 1 to count as success; any other
 * value, a network failure or a parse error ends the flow without a retry.
 */
package app.resource.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.recent.RecentResourceUploadItem;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;

import app.data.dao.ResourceLogDao;
import app.main.page.event.model.RefreshEvent;
import app.common.json.JsonParser;
import app.common.task.TaskListener;
import common.util.StringUtils;
import core.network.ApiFactory;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResourceSyncManager {
    /**
     * A single thread runs the submitted tasks one at a time, in the order they were submitted.
     */
    public static final Executor syncExecutor = Executors.newSingleThreadExecutor();

    /**
     * The Runnable and both AsyncTasks below share this executor, so the work of one sync call
     * queues behind the work of another.
     */
    public static Executor getSyncExecutor() {
        return syncExecutor;
    }

    /**
     * Created eagerly and held in a static field, so every caller shares one instance.
     */
    public static final ResourceSyncManager INSTANCE = new ResourceSyncManager();

    public static ResourceSyncManager getInstance() {
        return INSTANCE;
    }

    //请求接口，获取资源列表，并清空数据库，然后添加到数据库中
    public void fetchRemoteResources(final Context context) {
        // Asynchronous request; the database is touched only later, on the sync executor, and only
        // after the reply has been read and parsed.
        ApiFactory.create("https://apps.portal.example/", true).create(ResourceApi.class).fetchResources(0).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Non-2xx replies are dropped without any local change.
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        if (body == null) {
                            // ignore
                            return;
                        }
                        // string() reads the whole body at once, so it can be called only once per
                        // response.
                        String result = body.string();
                        if (StringUtils.isEmpty(result)) {
                            return;
                        }

                        JSONObject object = new JSONObject(result);
                        // optInt gives 0 when result is missing or not a number, so such a reply
                        // counts as failure.
                        int r = object.optInt("result");
                        if (r == 1) {
                            String list = object.optString("list");
                            List<Resource> resources = JsonParser.getInstance().fromJson(list, new TypeToken<List<Resource>>() {
                            }.getType());
                            // A null or empty list stops here, which leaves the existing rows in
                            // place rather than clearing them.
                            if (resources != null && !resources.isEmpty()) {
                                getSyncExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        ResourceLogDao resourceLogDao = ResourceLogDao.of(context);
                                        // The table is emptied before refilling, so afterwards it
                                        // holds exactly the entries of this reply.
                                        resourceLogDao.clear();
                                        for (int i = 0; i < resources.size(); i++) {
                                            Resource resource = resources.get(i);
                                            // Null entries are skipped. Unlike
                                            // refreshLocalResources, no order number is set and
                                            // LocalResourceManager's own store is not cleared.
                                            if (resource != null) {
                                                ResourceLog resourceLog = LocalResourceManager.toResourceLog(context, resource);
                                                resourceLogDao.add(resourceLog);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } catch (IOException e) {
                        // Read and parse errors are only printed; the database stays as it was.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // ignore
            }
        });
    }

    public void onReportResult(String resourceKey, String resultKey) {
    //ignore
    }

    /**
     * Reads pending logs from LocalResourceManager and turns them into upload items on the sync
     * executor. It then posts them as one JSON array and, only when the server answers result 1,
     * clears the pending logs and calls refreshLocalResources. A failed upload leaves the logs in
     * place for the next syncResources call.
     */
    public void uploadRecentLogs(final Context context) {
        LocalResourceManager localManager = LocalResourceManager.getInstance();
        localManager.refreshLocal(context, new TaskListener() {
            @Override
            public void onPostExecute(Object result) {
                // The listener result is treated as the pending ResourceLog list. An empty list
                // means there is nothing to send, so the logs store is cleared and no request is
                // made.
                final ArrayList<ResourceLog> logs = (ArrayList<ResourceLog>) result;
                if (logs.isEmpty()) {
                    localManager.clearLogs(context);
                    return;
                }
                final List<RecentResourceUploadItem> items = new ArrayList<>();
                new AsyncTask<Void, Void, String>() {

                    @Override
                    protected String doInBackground(Void... voids) {
                        // Null logs and logs whose stored JSON does not parse are skipped, as are
                        // entries of the special category without parsable Group content, so items
                        // can be shorter than logs.
                        for (int i = 0; i < logs.size(); i++) {
                            ResourceLog log = logs.get(i);
                            if (log != null) {
                                Resource resource = JsonParser.getInstance().fromJson(log.getResourceJson(), Resource.class);
                                if (resource != null) {
                                    RecentResourceUploadItem item = new RecentResourceUploadItem();
                                    item.setCataid(resource.getCataid());
                                    // For this fixed category id, the upload key is the bbsid of
                                    // the Group parsed from the content instead of the resource's
                                    // own key.
                                    if (StringUtils.isEqual(resource.getCataid(), "100000013")) {
                                        String content = resource.getContent();
                                        if (StringUtils.isEmpty(content)) {
                                            continue;
                                        }
                                        Group group = JsonParser.getInstance().fromJson(content, Group.class);
                                        if (group == null) {
                                            continue;
                                        }
                                        item.setKey(group.getBbsid());
                                    } else {
                                        item.setKey(resource.getKey());
                                    }
                                    item.setCataName(resource.getCataName());
                                    item.setContent(resource.getContent());
                                    item.setTopsign(log.getTopSign());
                                    item.setUid(log.getUserId());
                                    items.add(item);
                                }
                            }
                        }
                        // Serialized on the sync executor thread; onPostExecute then receives this
                        // JSON on the main thread.
                        return JsonParser.getInstance().toJson(items);
                    }

                    @Override
                    protected void onPostExecute(String json) {
                        // The whole batch goes out in one request, even when no item could be
                        // built.
                        ApiFactory.create("https://apps.portal.example/", true).create(ResourceApi.class).uploadRecentLogs(json).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (response.isSuccessful()) {
                                    try {

                                        ResponseBody body = response.body();
                                        if (body == null) {
                                            // ignore
                                            return;
                                        }
                                        String result = body.string();
                                        if (StringUtils.isEmpty(result)) {
                                            return;
                                        }

                                        JSONObject object = new JSONObject(result);
                                        int r = object.optInt("result");
                                        if (r == 1) {
                                            // Logs are cleared only after the server confirms the
                                            // upload. The list is then fetched again so the local
                                            // store reflects it.
                                            localManager.clearLogs(context);
                                            refreshLocalResources(context);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // ignore
                            }
                        });
                    }
                }.executeOnExecutor(getSyncExecutor());
            }
        });
    }

    public void uploadResourceLog(ResourceLog log) {
        // Needs a log with a resource object and non-empty stored JSON. The content is read from
        // the stored JSON, while category, key and top sign come from the log itself.
        if (log != null && log.getResource() != null && !StringUtils.isEmpty(log.getResourceJson())) {
            Resource resource = JsonParser.getInstance().fromJson(log.getResourceJson(), Resource.class);
            if (resource == null) {
                return;
            }
            String content = resource.getContent();
            ApiFactory.create("https://apps.portal.example/", true).create(ResourceApi.class).uploadLog(log.getCataid(), log.getKey(), log.getTopSign(), content).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            ResponseBody body = response.body();
                            if (body == null) {
                                // ignore
                                return;
                            }
                            // The reply is read only to consume it; its contents are not checked.
                            body.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.toString();
                }
            });
        }
    }

    /**
     * Fetches the list and replaces both LocalResourceManager's store and the DAO table, then
     * tells the UI to refresh once both are saved.
     */
    public void refreshLocalResources(final Context context) {
        ApiFactory.create("https://apps.portal.example/", true).create(ResourceApi.class).fetchResources(0).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        if (body == null) {
                            // ignore
                            return;
                        }
                        String result = body.string();
                        if (StringUtils.isEmpty(result)) {
                            return;
                        }
                        JSONObject object = new JSONObject(result);
                        int r = object.optInt("result");
                        if (r == 1) {
                            String list = object.optString("list");
                            final List<Resource> resources = JsonParser.getInstance().fromJson(list, new TypeToken<List<Resource>>() {
                            }.getType());
                            if (resources != null && !resources.isEmpty()) {
                                final ResourceLogDao resourceLogDao = ResourceLogDao.of(context);
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... voids) {
                                        List<ResourceLog> logs = new ArrayList<>();
                                        for (int i = 0; i < resources.size(); i++) {
                                            Resource resource = resources.get(i);
                                            if (resource != null) {
                                                ResourceLog resourceLog = LocalResourceManager.toResourceLog(context, resource);
                                                if (resourceLog != null) {
                                                    // The order number is the index in the server list,
                                                    // counting skipped entries too: for a reply [A,
                                                    // null, C], A gets 0 and C gets 2.
                                                    resourceLog.setOrderNumber(i);

                                                    logs.add(resourceLog);
                                                }
                                            }
                                        }
                                        // Clearing happens only after every entry has been
                                        // converted, so the old data stays untouched while
                                        // conversion runs. The same list then goes to both stores.
                                        LocalResourceManager.getInstance().clearResources(context);
                                        LocalResourceManager.getInstance().saveLogs(context, logs);
                                        resourceLogDao.saveAll(logs);
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        // Runs on the main thread after the saves finish, so
                                        // anyone reacting to notifyChanged or the RefreshEvent
                                        // reads the new data.
                                        WebViewerUtil.getInstance().setUpdateType(2);
                                        WebViewerUtil.getInstance().notifyChanged();
                                        EventBus.getDefault().post(new RefreshEvent(true));
                                    }
                                }.executeOnExecutor(getSyncExecutor());
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // ignore
            }
        });
    }

    /**
     * A watchTime of 1 sends a result report carrying the resource content; any other value sends
     * a state report with the watch time.
     */
    public void reportResourceState(String uniqueId, String cataId, int watchTime, ResourceLog resourceLog) {
        try {
            if (watchTime == 1) {
                // resourceLog must be non-null in this branch. A null one throws, the outer catch
                // only prints it, and nothing is sent.
                Resource resource = JsonParser.getInstance().fromJson(resourceLog.getResourceJson(), Resource.class);
                if (resource == null) {
                    return;
                }
                String content = resource.getContent();
                ApiFactory.create("https://apps.portal.example/", true).create(ResourceApi.class).reportResult(uniqueId, cataId, content).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            ResponseBody body = response.body();
                            try {
                                body.string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        //ignored
                    }
                });
            } else {
                // The state report needs both ids; a null resourceLog is allowed and sends empty
                // category and key.
                if (StringUtils.isEmpty(uniqueId) || StringUtils.isEmpty(cataId)) {
                    return;
                }
                ApiFactory.create("https://apps.portal.example/", true).create(ResourceApi.class).reportState(uniqueId, cataId, watchTime, resourceLog == null ? "" : resourceLog.getCataid(), resourceLog == null ? "" : resourceLog.getKey()).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            ResponseBody body = response.body();
                            try {
                                body.string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        //ignored
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Either branch ends in refreshLocalResources once the server answers result 1, because a
     * confirmed upload also triggers it. Only exceptions thrown synchronously are caught here;
     * callback errors happen later, outside this try.
     */
    public void syncResources(Context context) {
        try {
            LocalResourceManager localManager = LocalResourceManager.getInstance();
            if (localManager.hasLogs(context)) {
                uploadRecentLogs(context);
            } else {
                refreshLocalResources(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
