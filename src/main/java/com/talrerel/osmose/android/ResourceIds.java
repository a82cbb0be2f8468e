package com.talrerel.osmose.android;

import com.talrerel.osmose.android.medley.R;

/** The styleable attribute arrays of the app's views, read by index (see res/values/attrs_views.xml). */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class Styleable {
        /** 0: active colour, 1: inactive colour. */
        public static final int[] MarkerImageButton = R.styleable.MarkerImageButton;
        /** 2: the font asset name. */
        public static final int[] View = R.styleable.TalrerelView;

        private Styleable() {
        }
    }
}
