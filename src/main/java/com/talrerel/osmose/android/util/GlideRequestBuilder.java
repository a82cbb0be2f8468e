/*
 * Glide RequestBuilder subclass whose clone is typed as GlideRequestBuilder, so copies keep this
 * class. GlideRequestManager.as creates its instances through the package-private constructor.
 */
package com.talrerel.osmose.android.util;

import android.content.Context;

public final class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {

    GlideRequestBuilder(com.bumptech.glide.Glide glide, com.bumptech.glide.RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> clone() {
        // Relies on super.clone() returning a GlideRequestBuilder, since the cast throws otherwise.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
