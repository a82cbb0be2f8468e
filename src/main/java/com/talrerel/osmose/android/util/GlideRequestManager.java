package com.talrerel.osmose.android.util;

import android.content.Context;

public final class GlideRequestManager extends com.bumptech.glide.l {

    public GlideRequestManager(com.bumptech.glide.e_2 glide, com.bumptech.glide.c.h_2 lifecycle, com.bumptech.glide.c.m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public final void a(com.bumptech.glide.e.e_2 options) {
        // Options of any other type are wrapped through apply, so super.a always receives a
        // GlideRequestOptions.
        if (options instanceof GlideRequestOptions) {
            super.a(options);
        } else {
            super.a(new GlideRequestOptions().apply(options));
        }
    }

    @Override
    public final com.bumptech.glide.k a(Class resourceType) {
        // Builders made here are always GlideRequestBuilder instances bound to this manager.
        return new GlideRequestBuilder<>(this.a, this, resourceType, this.b);
    }
}
