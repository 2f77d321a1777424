package core.common.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.android.common.utils.HttpUtils;
import com.gartetor.to.TData;
import com.google.gson.reflect.TypeToken;

import app.common.json.JsonParser;
import app.common.task.TaskListener;

/**
 * GETs a URL with the session cookies and parses the reply into a TData whose data is a T; the
 * listener gets the TData (result 0 and the error when the request or the parse fails).
 */
public class DataLoaderTask<T> extends AsyncTask<Void, Object, TData<T>> {
    private final Context context;
    private final String url;
    private final Class<T> dataClass;
    private final TaskListener listener;

    public DataLoaderTask(Context context, String url, Class<T> dataClass, TaskListener listener) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.dataClass = dataClass;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected TData<T> doInBackground(Void... voids) {
        TData<T> result = null;
        try {
            result = JsonParser.getInstance().fromJson(HttpUtils.httpGet(url, true), TypeToken.getParameterized(TData.class, dataClass).getType());
        } catch (RuntimeException e) {
            result = null;
        }
        if (result == null) {
            result = new TData<>();
            result.setResult(0);
            result.setErrorMsg("no data from " + url);
        }
        return result;
    }

    @Override
    protected void onPostExecute(TData<T> result) {
        if (listener != null) {
            listener.onPostExecute(result);
        }
    }
}
