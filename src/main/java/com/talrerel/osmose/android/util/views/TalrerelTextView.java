package com.talrerel.osmose.android.util.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.talrerel.osmose.android.util.ResourceUtils;

/** The app's text view: its font is an asset named by the talrerelFont attribute or by setFont. */
public class TalrerelTextView extends AppCompatTextView {

    public TalrerelTextView(final Context context) {
        super(context);
    }

    public TalrerelTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyFont(ResourceUtils.getTypeface(context, attrs, null));
    }

    public TalrerelTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(ResourceUtils.getTypeface(context, attrs, null));
    }

    /** Uses the font asset fonts/[fontId]; an empty id keeps the current font. */
    public void setFont(final String fontId) {
        applyFont(ResourceUtils.loadTypeface(getContext(), fontId));
    }

    /** Uses the font file {@code font} (a downloaded document); null keeps the current font. */
    public void setFont(final java.io.File font) {
        applyFont(ResourceUtils.loadTypeface(font));
    }

    /** Uses the icon font (its glyphs are the datasheet's field icons and symbols). */
    public void applyIconFont() {
        setFont(getResources().getString(com.talrerel.osmose.android.medley.R.string.font_icons));
    }

    private void applyFont(final Typeface typeface) {
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
