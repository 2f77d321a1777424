/*
 * Hands the resource picked in the selector, with the listener's activity and original resource,
 * to ForwardActivity.handleSelectedResource.
 */
package com.elnoren.mobile.forward;

import com.elnoren.mobile.resource.Resource;

import common.mobile.ui.resource.ResourceSelector;

public class ResourceCallback implements ResourceSelector.Callback {

    public final CollectionCheckListener collectionCheckListener;

    public ResourceCallback(CollectionCheckListener collectionCheckListener) {
        this.collectionCheckListener = collectionCheckListener;
    }

    @Override
    public void onResource(Resource bookResource) {
        // The listener's fields are final, so these are the activity and resource set before the
        // selector opened.
        ForwardActivity.handleSelectedResource(this.collectionCheckListener.forwardActivity, this.collectionCheckListener.resource, bookResource);
    }
}
