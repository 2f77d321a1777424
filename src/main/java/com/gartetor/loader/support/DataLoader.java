/*
 * Runs one HTTP GET on the loader's background thread and wraps the outcome in a Result: status 1
 * with the raw body, or status 0 with a message through DataParser.processError. Parsing the body
 * is left to the caller.
 */
package com.gartetor.loader.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.android.common.utils.HttpUtils;
import com.gartetor.R;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.UploadTask;

/**
 * A support Loader that GETs the Bundle's "apiUrl" (with the session cookies) into a Result whose
 * raw data is the body.
 */
public class DataLoader extends AsyncTaskLoader<Result> {
    private final String url;

    public DataLoader(Context context, Bundle args) {
        super(context);
        this.url = args == null ? null : args.getString(UploadTask.ARGS_API_URL);
    }

    @Override
    protected void onStartLoading() {
        // Loads again on every start; no earlier result is kept for redelivery.
        forceLoad();
    }

    @Override
    public Result loadInBackground() {
        Result result = new Result();
        // Null args give a null url, and the load ends here.
        if (TextUtils.isEmpty(url)) {
            return DataParser.processError(getContext(), result, null, getContext().getString(R.string.exception_url_is_empty));
        }
        String rawData = HttpUtils.httpGet(url, true);
        if (TextUtils.isEmpty(rawData)) {
            return DataParser.processError(getContext(), result, null, getContext().getString(R.string.exception_data_get_error));
        }
        result.setStatus(1);
        result.setRawData(rawData);
        return result;
    }
}
