/*
 * Glide RequestManager subclass that stores its request options as GlideRequestOptions and hands
 * out GlideRequestBuilder instances, so requests made through it use these subclasses.
 */
package com.talrerel.osmose.android.util;

import android.content.Context;

public final class GlideRequestManager extends com.bumptech.glide.RequestManager {

    public GlideRequestManager(com.bumptech.glide.Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle, com.bumptech.glide.manager.RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public final void setRequestOptions(com.bumptech.glide.request.RequestOptions options) {
        // Options of any other type are wrapped through apply, so super.setRequestOptions always receives a
        // GlideRequestOptions.
        if (options instanceof GlideRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(options));
        }
    }

    @Override
    public final com.bumptech.glide.RequestBuilder as(Class resourceType) {
        // Builds each request for the given resource class against this manager, reusing the glide
        // and context fields it inherits.
        return new GlideRequestBuilder<>(this.glide, this, resourceType, this.context);
    }
}
