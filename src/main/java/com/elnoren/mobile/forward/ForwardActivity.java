/*
 * Parses the resource from the intent's JSON extra, shows its cata name, and asks
 * ResourceCollectionHelper.check whether the user's collection already holds it, with a
 * CollectionCheckListener handling the answer. handleSelectedResource adds the resource to a
 * chosen folder and reports the outcome with a toast.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.to.TData;

import app.common.json.JsonParser;
import common.mobile.ui.resource.ResourceCollectionHelper;
import core.common.util.ToastUtil;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Forwards a resource (extra "resource", its JSON) into the user's collection: when the collection
 * holds it already the user is told so, else the user picks a folder and it is added there.
 */
public class ForwardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resource resource = JsonParser.getInstance().fromJson(getIntent().getStringExtra("resource"), Resource.class);
        TextView name = new TextView(this);
        name.setText(resource.getCataName());
        setContentView(name);
        ResourceCollectionHelper.check(resource, new CollectionCheckListener(this, resource));
    }

    public static void handleSelectedResource(final ForwardActivity activity, Resource resource, Resource folder) {
        ResourceCollectionHelper.add(resource, folder, new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, Response<TData<String>> response) {
                // Only a body with result 1 counts as added, and then the screen closes. A null
                // body or any other result shows the failure toast and leaves the activity open.
                if (response.body() != null && response.body().getResult() == 1) {
                    ToastUtil.show(activity, R.string.forward_done);
                    activity.finish();
                } else {
                    ToastUtil.show(activity, R.string.forward_failed);
                }
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable t) {
                // Network or conversion failures show the same failure toast as a rejected add.
                ToastUtil.show(activity, R.string.forward_failed);
            }
        });
    }
}
