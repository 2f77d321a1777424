/*
 * Reads cached dynamic-list pages from DynamicStore and turns them into typed list objects off the
 * main thread. saveDynamicData writes a raw string under a key made of type, cursor, page number
 * and cid. loadDynamicList reads it back under the same key, parses it and hands the result to the
 * listener on the main thread, or null when nothing is stored. For the first page of type 1 with
 * at least one item, a separately cached recommendation block is parsed and attached to the
 * result.
 */
package app.note.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.gartetor.to.TDynamicList;
import com.google.gson.JsonSyntaxException;

import app.core.mobile.base.BaseManager;
import app.core.mobile.note.store.DynamicStore;
import app.core.mobile.note.constant.DynamicConstants;
import app.common.json.JsonParser;
import app.common.task.TaskListener;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

/**
 * dynamic list loader
 */

public class DynamicListLoader extends BaseManager {
    public static DynamicListLoader instance;
    public DynamicStore dataStore;

    public DynamicListLoader(Context context) {
        super(context);
        // The store is fetched once here and reused by every load and save.
        dataStore = DynamicStore.getInstance(context);
    }

    public static DynamicListLoader getInstance(Context ctx) {
        if (instance == null) {
            instance = new DynamicListLoader(ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stores content as given, without parsing; loadDynamicList later parses it as a
     * TDataDynamicList of DynamicDataInfo. The store's save takes pageNo before cid, while its
     * load takes cid before pageNo.
     */
    public void saveDynamicData(final int type, final String cursor, final int pageNo, final String cid, final String content) {
        dataStore.saveDynamicData(type, cursor, pageNo, cid, content);
    }

    public void loadDynamicList(final int type, final String cursor, final String cid, final int pageNo,
                                final TaskListener l) {
        // Each call starts a new task and no earlier load is cancelled, so results of overlapping
        // calls can reach their listeners in any order.
        new AsyncTask<Void, Void, TDataDynamicList<DynamicDataInfo>>() {
            @Override
            public TDataDynamicList<DynamicDataInfo> doInBackground(Void... params) {
                String data = dataStore.loadDynamicData(type, cursor, cid, pageNo);
                if (!TextUtils.isEmpty(data)) {
                    // Builds TDataDynamicList<DynamicDataInfo> as a runtime type so the parser
                    // knows the element type of the generic list.
                    ParameterizedType tDynamicListType = NoteSyncTask.newParameterizedType(TDataDynamicList.class, DynamicDataInfo.class);
                    TDataDynamicList<DynamicDataInfo> list = JsonParser.getInstance().fromJson(data, tDynamicListType);
                    // Together with the next check, this ensures list.getData().getList() is
                    // non-null below and for the listener, so an entry that parses without data
                    // yields an empty list.
                    if (list.getData() == null) {
                        list.setData(new TDynamicList<DynamicDataInfo>());
                    }

                    if (list.getData().getList() == null) {
                        list.getData().setList(new ArrayList<DynamicDataInfo>());
                    }

                    // attach the cached recommendations to a non-empty first page of type 1
                    if (type == 1 && pageNo == 1 &&
                            !list.getData().getList().isEmpty()) {
                        // Recommendations sit under fixed type and cursor constants but share this
                        // page's cid and pageNo, which is always 1 here.
                        String recommendData = dataStore.loadDynamicData(DynamicConstants.RECOMMEND_DATA_TYPE,
                                DynamicConstants.RECOMMEND_DATA_CURSOR, cid, pageNo);
                        if (!TextUtils.isEmpty(recommendData)) {
                            ParameterizedType recommendType = NoteSyncTask.newParameterizedType(TDynamicRecommendData.class, DynamicRecommend.class);
                            TDynamicRecommendData recommend = null;
                            try {
                                recommend = JsonParser.getInstance().fromJson(recommendData, recommendType);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                dataStore.deleteDynamicData(DynamicConstants.RECOMMEND_DATA_TYPE,
                                        DynamicConstants.RECOMMEND_DATA_CURSOR, cid, pageNo);
                            }
                            if (recommend != null) {
                                list.settDynamicRecommendData(recommend);
                            }
                        }
                    }
                    return list;
                }
                // The listener gets null when no entry is stored or the stored string is empty, so
                // callers must handle a null result.
                return null;
            }

            @Override
            public void onPostExecute(TDataDynamicList<DynamicDataInfo> result) {
                if (l != null) {
                    l.onPostExecute(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
