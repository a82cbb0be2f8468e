package com.talrerel.osmose.android.util.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button: a tinted background, a "top" colour for its text, and side icons tinted with
 * the drawable tint.
 */
public class TalrerelButton extends AppCompatButton implements StyledView {
    private ColorStateList drawableTint;

    public TalrerelButton(final Context context) {
        super(context);
    }

    public TalrerelButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TalrerelButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackgroundTint(final ColorStateList tint) {
        ViewCompat.setBackgroundTintList(this, tint);
    }

    /** The colour of what is drawn on top of the background: the text. */
    public void setTopColor(final ColorStateList color) {
        setTextColor(color);
    }

    /** Tints the side icons, those set now and those set later. */
    public void setDrawableTint(final ColorStateList tint) {
        drawableTint = tint;
        applyDrawableTint();
    }

    /** Sets the icon before the text (0 for none), {@code padding} pixels from it. */
    public void setStartDrawable(final int drawableRes, final int padding) {
        setCompoundDrawablePadding(padding);
        setSideDrawables(drawableRes, 0);
    }

    /** Sets the icons before (start) and after (end) the text; 0 for none. */
    public void setSideDrawables(final int startRes, final int endRes) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(startRes, 0, endRes, 0);
        applyDrawableTint();
    }

    private void applyDrawableTint() {
        if (drawableTint == null) {
            return;
        }
        final Drawable[] drawables = getCompoundDrawablesRelative();
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                drawables[i] = DrawableCompat.wrap(drawables[i].mutate());
                DrawableCompat.setTintList(drawables[i], drawableTint);
            }
        }
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
