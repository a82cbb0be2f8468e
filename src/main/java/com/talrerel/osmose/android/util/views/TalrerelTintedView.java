package com.talrerel.osmose.android.util.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout whose background drawable keeps its shape and takes the colour given by
 * {@link #setBackgroundTint(int)} (the help step panel of the visualization).
 */
public class TalrerelTintedView extends FrameLayout {

    public TalrerelTintedView(final Context context) {
        super(context);
    }

    public TalrerelTintedView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TalrerelTintedView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Paints the background in {@code color} (ARGB). */
    public void setBackgroundTint(final int color) {
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color));
    }
}
