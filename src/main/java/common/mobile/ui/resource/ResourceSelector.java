/*
 * Fetches the user's collection folders with ResourceCollectionHelper's API and user id, then
 * shows their names in a dialog and passes the tapped folder to the callback. A network failure
 * shows a toast instead.
 */
package common.mobile.ui.resource;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.to.TDataList;

import java.util.ArrayList;
import java.util.List;

import core.common.util.ToastUtil;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Lets the user pick a folder of the collection: loads the folders and lists them in a dialog.
 */
public class ResourceSelector {

    public interface Callback {
        void onResource(Resource resource);
    }

    public static void select(final Activity activity, final Callback callback) {
        ResourceCollectionHelper.api().folders(ResourceCollectionHelper.puid()).enqueue(new retrofit2.Callback<TDataList<Resource>>() {
            @Override
            public void onResponse(Call<TDataList<Resource>> call, Response<TDataList<Resource>> response) {
                // A reply that arrives after the activity has started finishing is dropped, so no
                // dialog opens on a closing screen.
                if (activity.isFinishing()) {
                    return;
                }
                // A missing body or list becomes an empty list, which still opens the dialog, with
                // no items.
                final List<Resource> folders = response.body() == null || response.body().getList() == null
                        ? new ArrayList<Resource>() : response.body().getList();
                String[] names = new String[folders.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = folders.get(i).getCataName();
                }
                new AlertDialog.Builder(activity).setTitle(R.string.forward_select_folder)
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row, and names was filled in folders order,
                                // so it indexes folders directly.
                                callback.onResource(folders.get(which));
                            }
                        }).show();
            }

            @Override
            public void onFailure(Call<TDataList<Resource>> call, Throwable t) {
                // String.valueOf turns a null message into the text "null" rather than passing
                // null.
                ToastUtil.show(activity, String.valueOf(t.getMessage()));
            }
        });
    }
}
