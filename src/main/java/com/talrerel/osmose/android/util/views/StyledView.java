package com.talrerel.osmose.android.util.views;

import android.content.res.ColorStateList;

/**
 * A view drawn in the app's button style: a tinted background, a "top" colour for what is drawn on
 * it (text) and tinted icons. Screens restyle such views by state (e.g. a highlighted button).
 */
public interface StyledView {

    /** The colour set a styled view is drawn with, instead of its own. */
    enum OverrideStyle {
        /** The opaque button colours. */
        OPAQUE,
        /** The theme's neutral colours. */
        THEMABLE_NEUTRAL,
        /** The opaque button colours, inverted (dark text on a light background). */
        OPAQUE_INVERSE
    }

    /** The corners of a styled view's background. */
    enum CornerRadius {
        NONE,
        ROUND,
        /** The buttons' usual rounding. */
        DEFAULT
    }

    void setBackgroundTint(ColorStateList tint);

    /** The colour of what is drawn on top of the background. */
    void setTopColor(ColorStateList color);

    /** Tints the view's icons. */
    void setDrawableTint(ColorStateList tint);
}
