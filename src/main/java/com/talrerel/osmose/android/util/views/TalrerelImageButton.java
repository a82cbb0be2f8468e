/*
 * Image button that adds one thing to AppCompatImageButton: tinting its background with a colour
 * state list through ViewCompat. Each constructor only passes its arguments on, for building in
 * code or inflating from XML.
 */
package com.talrerel.osmose.android.util.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

/** The app's image button, with a tinted background (parent of MarkerImageButton). */
public class TalrerelImageButton extends AppCompatImageButton {

    public TalrerelImageButton(final Context context) {
        super(context);
    }

    public TalrerelImageButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TalrerelImageButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackgroundTint(final ColorStateList tint) {
        // The colour shown follows the button's current state, such as pressed or disabled.
        ViewCompat.setBackgroundTintList(this, tint);
    }
}
