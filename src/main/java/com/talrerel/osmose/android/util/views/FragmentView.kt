package com.talrerel.osmose.android.util.views

import android.os.Bundle
import android.view.View

/**
 * A group of view references inside a parent view: valid between [attach] (which calls [init])
 * and [detach] (which calls [free]).
 */
abstract class FragmentView {

    var isAttached: Boolean = false
        private set

    fun attach(parent: View, savedState: Bundle?) {
        init(parent, savedState)
        isAttached = true
    }

    fun detach() {
        isAttached = false
        free()
    }

    /** Looks up the views in [parent]. */
    protected abstract fun init(parent: View, savedState: Bundle?)

    /** Drops the view references. */
    protected abstract fun free()
}
