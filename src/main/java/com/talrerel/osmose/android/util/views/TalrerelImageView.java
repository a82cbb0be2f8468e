package com.talrerel.osmose.android.util.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.RequestBuilder;

/** The app's image view: its photos come through Glide requests given to set. */
public class TalrerelImageView extends AppCompatImageView {

    /** Set by the views that take touches on their image (InteractiveImageView). */
    protected boolean interactive;

    public TalrerelImageView(final Context context) {
        super(context);
    }

    public TalrerelImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TalrerelImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Loads the request into this view; it replaces (and cancels) the load the view had. */
    public void set(final RequestBuilder<?> request) {
        request.into(this);
    }
}
