package com.talrerel.osmose.android.util.views

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import com.talrerel.osmose.android.medley.R

/**
 * The views of a fragment, looked up once from its [root] in [bindViews] and released in [free]
 * (see [FragmentViewKt]).
 */
abstract class FragmentViewContent(val root: View) {

    val resources: Resources
        get() = root.resources

    val context: android.content.Context
        get() = root.context

    /** Read from the resources on first use, then kept. */
    val isLandscape: Boolean by lazy { root.resources.getBoolean(R.bool.is_landscape) }

    /** Looks up the views in [root]. */
    abstract fun bindViews(savedState: Bundle?)

    /** Drops what refers to the views; called when the fragment's view is destroyed. */
    open fun free() {}
}
