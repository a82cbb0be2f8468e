package com.talrerel.osmose.android.util;

public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {

    // Overrides apply so the result keeps this class's type
    @Override
    public final GlideRequestOptions apply(com.bumptech.glide.request.RequestOptions options) {
        return (GlideRequestOptions) super.apply(options);
    }

    @Override
    public final GlideRequestOptions clone() {
        // Relies on super.clone() returning a GlideRequestOptions, since the cast throws
        // ClassCastException otherwise.
        return (GlideRequestOptions) super.clone();
    }
}
