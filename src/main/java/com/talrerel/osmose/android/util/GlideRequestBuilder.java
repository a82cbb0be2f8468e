package com.talrerel.osmose.android.util;

import android.content.Context;

public final class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.k<TranscodeType> implements Cloneable {

    GlideRequestBuilder(com.bumptech.glide.e_2 glide, com.bumptech.glide.l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public final Object clone() {
        // Relies on super.a() returning a GlideRequestBuilder, since the cast throws otherwise.
        return (GlideRequestBuilder) super.a();
    }
}
