package com.talrerel.osmose.android.util.views.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One side of the buttons around the 3D view: a row (top, bottom) or a column (left, right) of
 * buttons, laid out in the order they are added.
 */
public class TalrerelButtonLayout extends LinearLayout {

    /** The side of the screen a layout of buttons is on. */
    public enum Side {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM;

        /** Left and right hold columns of buttons; top and bottom hold rows. */
        public boolean isVertical() {
            return this == LEFT || this == RIGHT;
        }
    }

    public TalrerelButtonLayout(final Context context) {
        super(context);
    }

    public TalrerelButtonLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TalrerelButtonLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Lays the buttons of {@code side} out: in a column on the left and right, in a row above and below. */
    public void setSide(final Side side) {
        setOrientation(side.isVertical() ? VERTICAL : HORIZONTAL);
    }

    /** Adds {@code button} after the buttons already there. */
    public void addButton(final View button) {
        if (button.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) button.getParent()).removeView(button);
        }
        addView(button);
    }

    /** Removes every button. */
    public void clearButtons() {
        removeAllViews();
    }
}
