/*
 * Shows the dialog at once with an empty list, then requests the user's feed and appends each
 * item's title as the response arrives. ArrayAdapter.add notifies the list, so rows appear in the
 * open dialog. The activity is cast to LifecycleOwner, so the observation ends with its lifecycle.
 */
package app.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.widget.ArrayAdapter;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.gartetor.loader.ArrayData;

import app.core.base.net.ApiResponse;
import app.group.api.CircleApi;
import core.network.ApiFactory;
import user.api.GroupApi;

/**
 * Shows the activity log of the user of the puid (the user's feed on the group server) in a
 * dialog with the title given; the activity passed is a LifecycleOwner.
 */
public class MessageDialogHelper {
    /**
     * Ends in "puid=", so show appends the puid directly to form the full request URL.
     */
    private static final String DYNAMIC_URL = GroupApi.groupApiUrl + "apis/dynamic/getUserDynamics?puid=";

    public static void show(Activity activity, String title, DialogInterface.OnDismissListener onDismiss, String puid) {
        // Declared final so the observer can add rows to it after the request finishes.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        new AlertDialog.Builder(activity).setTitle(title)
                .setAdapter(adapter, null)
                .setOnDismissListener(onDismiss)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        ApiFactory.create(GroupApi.groupApiUrl, true).create(CircleApi.class).getDynamicDataByUrl(DYNAMIC_URL + puid)
                .observe((LifecycleOwner) activity, new Observer<ApiResponse<ArrayData<DynamicDataInfo>>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<ArrayData<DynamicDataInfo>> response) {
                        // Rows are added only when the response is successful and the server
                        // result is 1. Otherwise the dialog keeps an empty list.
                        if (response.isSuccess() && response.data.getResult() == 1) {
                            for (DynamicDataInfo info : response.data.getData()) {
                                // One row per item, showing its title, in the order the server
                                // returned them.
                                adapter.add(info.getTitle());
                            }
                        }
                    }
                });
    }
}
