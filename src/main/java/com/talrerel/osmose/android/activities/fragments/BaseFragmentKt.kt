package com.talrerel.osmose.android.activities.fragments

import android.os.Bundle
import android.view.View
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.FragmentViewKt

/** Base fragment whose view content is created and held by a [FragmentViewKt]. */
abstract class BaseFragmentKt<VIEW_CONTENT : FragmentViewContent> : BaseFragment() {

    /* PROPERTIES */

    private val fragmentView = FragmentViewKt<VIEW_CONTENT>()

    /* INHERITED */

    fun attachView(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // createViewInternal is handed over as the factory for the view content.
        fragmentView.onCreateView(view, savedInstanceState, ::createViewInternal)
    }

    abstract fun createViewInternal(root: View): VIEW_CONTENT

    /** The fragment covers the screen (phones): it is drawn on the darker background, with a way back to the 3D view. */
    protected val hasDarkBackground: Boolean
        get() = !isTablet

    /** Whether this fragment holds the 3D view of the configurator. */
    protected open val isVisualizationContainer: Boolean
        get() = false

    /** Returns the value of [block] when the view is ready, else the value of [orElse]. */
    fun <RETURN> withViewOrElse(orElse: () -> RETURN, block: VIEW_CONTENT.() -> RETURN): RETURN =
        if (fragmentView.isReady()) block(fragmentView.requireContent()) else orElse()

    override fun onDestroyView() {
        fragmentView.onDestroyView()
        super.onDestroyView()
    }

    /* OPERATIONS */

    /** Tells if the view is ready to be interacted with. */
    private val isViewReady: Boolean
        get() = fragmentView.isReady()

    /** Executes the provided [block] if the view is ready. */
    fun withView(block: VIEW_CONTENT.() -> Unit) {
        withView({}) { block(this) }
    }

    /** Executes the provided [block] and defaults to called [defaultBehavior] if block yielded false */
    fun withViewAndDefaultBehavior(defaultBehavior: () -> Unit, block: VIEW_CONTENT.() -> Boolean) {
        // defaultBehavior runs when the view is not ready or when block returns false, never both.
        withView(defaultBehavior) { if (!block(this)) defaultBehavior() }
    }

    /**
     * Returns the value of [block] when the view is ready, else the value of [defaultBehavior];
     * [block] gets [defaultBehavior] to fall back to it itself.
     */
    fun <RETURN> withViewAndDefaultBehavior(
        defaultBehavior: () -> RETURN,
        block: VIEW_CONTENT.(() -> RETURN) -> RETURN
    ): RETURN = withView(defaultBehavior, block)

    /** Triggers an action on the UI Thread, if the view is initialized. */
    fun withViewOnUiThread(block: VIEW_CONTENT.() -> Unit) {
        runOnUiThread { withView({}) { block(this) } }
    }

    /** Returns the value of [block] when fragment view is ready. Otherwise, returns default value. */
    protected fun <RETURN> withView(
        defaultValue: () -> RETURN,
        block: VIEW_CONTENT.(() -> RETURN) -> RETURN
    ): RETURN = if (fragmentView.isReady()) {
        // block receives defaultValue so it can fall back to it itself.
        block(fragmentView.requireContent(), defaultValue)
    } else {
        defaultValue()
    }

    /** Posts [block] to the UI thread if the view is ready; it only runs if the view is still ready then. */
    protected fun runOnUiThread(block: () -> Unit) {
        if (fragmentView.isReady()) {
            handler.post {
                // Checked again at run time, because the view may be destroyed between posting and
                // running; block is then dropped.
                if (isViewReady) {
                    block()
                }
            }
        }
    }

    class UiThreadRunnable<VIEW_CONTENT : FragmentViewContent>(
        private val fragment: BaseFragmentKt<VIEW_CONTENT>,
        val block: VIEW_CONTENT.() -> Unit
    ) : Runnable {
        override fun run() {
            // Readiness is checked at run time, so block is skipped if the view is not ready then.
            fragment.withView({}) { block(this) }
        }
    }
}
