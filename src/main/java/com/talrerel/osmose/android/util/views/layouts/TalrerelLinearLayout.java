/*
 * A LinearLayout with no behaviour of its own. Its three constructors pass their arguments
 * straight to LinearLayout, so it can be made in code or inflated from XML, with or without a
 * default style attribute.
 */
package com.talrerel.osmose.android.util.views.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The app's LinearLayout, used by layouts under this name. */
public class TalrerelLinearLayout extends LinearLayout {
    public TalrerelLinearLayout(final Context context) {
        super(context);
    }

    public TalrerelLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TalrerelLinearLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
