/*
 * Handles a collection check result for one resource: on success it shows a toast, otherwise it
 * opens a resource selector whose callback later passes the picked resource, with this one, to the
 * forward activity.
 */
package com.elnoren.mobile.forward;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import common.mobile.ui.resource.ResourceCollectionHelper;
import common.mobile.ui.resource.ResourceSelector;
import core.common.util.ToastUtil;

public class CollectionCheckListener implements ResourceCollectionHelper.CollectionCheckCallback {

    public final ForwardActivity forwardActivity;
    public final Resource resource;

    public CollectionCheckListener(ForwardActivity forwardActivity, Resource resource) {
        this.forwardActivity = forwardActivity;
        this.resource = resource;
    }

    @Override
    public void onChecked(String requestId, String collectionId, boolean success) {
        // Skips all UI work once the activity is finishing, so no toast or selector opens on a
        // closing screen.
        if(forwardActivity.isFinishing()) {
            return;
        }
        // Already in the collection: only notify the user
        if(success) {
            ToastUtil.show(forwardActivity, forwardActivity.getString(R.string.bookCollections_collectionalreadyexit));
            return;
        }
        ResourceSelector.select(forwardActivity, new ResourceCallback(this));
    }
}
