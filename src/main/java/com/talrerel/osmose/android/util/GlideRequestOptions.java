package com.talrerel.osmose.android.util;

public final class GlideRequestOptions extends com.bumptech.glide.e.e_2 implements Cloneable {

    // Delegates to apply so the result keeps this class's type
    @Override
    public final com.bumptech.glide.e.e_2 a(com.bumptech.glide.e.e_2 options) {
        return this.apply(options);
    }

    public final GlideRequestOptions apply(com.bumptech.glide.e.e_2 options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public final Object clone() {
        // Relies on super.a() returning a GlideRequestOptions, since the cast throws
        // ClassCastException otherwise.
        return (GlideRequestOptions) super.a();
    }
}
