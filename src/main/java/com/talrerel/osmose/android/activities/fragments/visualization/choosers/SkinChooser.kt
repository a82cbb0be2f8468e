package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import android.support.v4.app.Fragment
import com.talrerel.osmose.android.medley.R

/**
 * Whether the chooser is shown as a skin chooser: a strip across the bottom of the 3D view, its
 * items in one row (the mini content), rather than a panel beside it.
 */
fun Fragment.isSkinChooser(): Boolean = resources.getBoolean(R.bool.part_chooser_mini_content)
