/*
 * Tints an image button's background by tracking state: the active colour for INITIALIZING and
 * TRACKING, the inactive colour for every other state. Both colours can be overridden by styled
 * attributes and otherwise default to dark and light gray.
 */
package com.talrerel.osmose.android.util.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.talrerel.osmose.android.ResourceIds;
import com.talrerel.osmose.callbacks.ARStatesInterface.TrackingState;

public class MarkerImageButton extends TalrerelImageButton {

    private TrackingState state = TrackingState.SEARCHING;
    private int inactiveColor = Color.LTGRAY;
    private int activeColor = Color.DKGRAY;

    public MarkerImageButton(Context context) {
        super(context);
        applyAttributes(null);
    }

    public MarkerImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public MarkerImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    /**
     * With null attributes the default colours are kept.
     */
    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getContext().getTheme()
                    .obtainStyledAttributes(
                            attrs, ResourceIds.Styleable.MarkerImageButton, 0, 0);
            try {
                // Indices 0 and 1 follow the order of the MarkerImageButton styleable: active
                // colour first, then inactive.
                activeColor = array.getColor(0, Color.DKGRAY);
                inactiveColor = array.getColor(1, Color.LTGRAY);
            } finally {
                array.recycle();
            }
        }

        // Reapplies the current state, SEARCHING at construction, so the tint is set before first
        // display.
        setState(state);
    }

    /**
     * Modifies the button appearance based on the current interface state.
     */
    public void setState(TrackingState trackingState) {
        state = trackingState;
        switch (state) {
            case INITIALIZING:
            case TRACKING:
                setBackgroundTint(ColorStateList.valueOf(activeColor));
                break;

            default:
                setBackgroundTint(ColorStateList.valueOf(inactiveColor));
        }
        invalidate();
    }
}
