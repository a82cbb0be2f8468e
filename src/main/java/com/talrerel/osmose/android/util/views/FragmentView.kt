package com.talrerel.osmose.android.util.views

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * A group of view references inside a parent view: valid between [attach] (which calls [init])
 * and [detach] (which calls [free]); the [ViewController] of a fragment's views.
 */
abstract class FragmentView : ViewController() {

    /** The parent view while attached. */
    private var parent: View? = null

    /** What the parent showed once it was filled (see [hasChanges]); null until then. */
    private var shownState: List<CharSequence>? = null

    override fun onAttach(parent: View, savedState: Bundle?) {
        init(parent, savedState)
        this.parent = parent
        shownState = null
        // Posted, so the state is read once the caller has filled the views it just looked up.
        parent.post {
            if (this.parent === parent) {
                shownState = stateOf(parent)
            }
        }
    }

    override fun onDetach() {
        parent = null
        shownState = null
        free()
    }

    /**
     * True when the views were changed since they were filled: a text typed in, or a row added to
     * or removed from them.
     */
    fun hasChanges(): Boolean {
        val view = parent ?: return false
        val shown = shownState ?: return false
        return stateOf(view) != shown
    }

    /** The texts of the views under [view], in layout order; a group adds its child count. */
    private fun stateOf(view: View): List<CharSequence> {
        val state = ArrayList<CharSequence>()
        fun collect(current: View) {
            if (current is TextView) {
                state.add(current.text.toString())
            }
            if (current is ViewGroup) {
                state.add(current.childCount.toString())
                for (i in 0 until current.childCount) {
                    collect(current.getChildAt(i))
                }
            }
        }
        collect(view)
        return state
    }

    /** Looks up the views in [parent]. */
    protected abstract fun init(parent: View, savedState: Bundle?)

    /** Drops the view references. */
    protected abstract fun free()
}
