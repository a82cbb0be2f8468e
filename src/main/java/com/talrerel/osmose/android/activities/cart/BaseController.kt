/*
 * Holds the state every controller needs: the bound activity, a ready flag and the fragment
 * opening mode. bind must come before any use of baseActivity or the resource getters, and unbind
 * clears both the activity and the ready flag. The ready flag and opening mode are written to the
 * Bundle in onSaveInstanceState2 and read back in onRetrieveInstanceState. Their Bundle keys are
 * prefixed with the instance key, so several controllers can share one Bundle without overwriting
 * each other.
 */
package com.talrerel.osmose.android.activities.cart

import android.os.Bundle
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment.FragmentMode
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.medley.R

/**
 * Base abstract class for Controllers that need to be generic wrt the underlying Activity.
 * All controllers must refer to an immutable key, that describes this instance.
 */
abstract class BaseController(val instanceKey: ControllerInstanceKey) :
    com.talrerel.osmose.android.interfaces.controllers.BaseController {
    // region Companion object

    companion object {
        /**
         * Used only through convertSavedStateTag, never as a raw Bundle key.
         */
        const val KEY_FRAGMENT_OPENING_MODE = "FRAGMENT_OPENING_MODE"
        const val KEY_FRAGMENT_READYNESS = "FRAGMENT_READYNESS"
    }

    // endregion

    // Var shared between all controllers
    private var baseActivityInternal: BaseActivity? = null
    /**
     * Set by subclasses when initialised, cleared by unbind, and kept across recreation through
     * the saved Bundle.
     */
    protected var ready: Boolean = false

    private var fragmentOpeningMode: FragmentMode = FragmentMode.NORMAL

    // region ------------------  Setters and Getters ------------------

    /**
     * Check whether we can use the ConfigurationBottom UI
     */
    fun useConfiguratorBottomUI(): Boolean {
        val baseActivity = baseActivity

        // The resource value is cached on the activity, so only the first call per activity reads
        // the resource; later calls reuse the stored value.
        if (baseActivity.isLandscape == null) {
            baseActivity.isLandscape = baseActivity.resources.getBoolean(R.bool.enable_configurator_bottom_ui)
        }

        // Cannot be null here, because the branch above fills it whenever it was missing.
        return baseActivity.isLandscape!!
    }

    override fun bind(activity: BaseActivity) {
        this.baseActivityInternal = activity
    }

    protected fun setFragmentOpeningMode(mode: FragmentMode) {
        this.fragmentOpeningMode = mode
    }

    override fun unbind() {
        this.ready = false
        this.baseActivityInternal = null
    }

    override fun isReady(): Boolean = ready

    /**
     * Throws NullPointerException if used before bind or after unbind.
     */
    val baseActivity: BaseActivity
        get() = baseActivityInternal!!

    protected fun getString(stringId: Int): String =
        baseActivity.resources.getString(stringId)

    protected fun getBoolean(boolId: Int): Boolean =
        baseActivity.resources.getBoolean(boolId)

    protected fun getStringArray(stringArrayId: Int): Array<String> =
        baseActivity.resources.getStringArray(stringArrayId)

    /**
     * The instance key's string form is placed before the tag; with a key printing as "K",
     * KEY_FRAGMENT_READYNESS becomes "KFRAGMENT_READYNESS".
     */
    fun convertSavedStateTag(tag: String) = "$instanceKey$tag"

    // endregion

    // region ------------------  Life Cycle ------------------

    override fun onStart2() {}

    override fun onPause2() {}

    override fun onResume() {}

    override fun onStop() {}

    override fun onSaveInstanceState2(outState: Bundle) {
        outState.putSerializable(convertSavedStateTag(KEY_FRAGMENT_OPENING_MODE), this.fragmentOpeningMode)
        outState.putBoolean(convertSavedStateTag(KEY_FRAGMENT_READYNESS), this.ready)
    }

    /**
     * A null Bundle means there is nothing to restore. Each value is read only if its key is
     * present, so a missing key leaves the current value as it is.
     */
    override fun onRetrieveInstanceState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            return
        }

        // Restore state from a fragment recreation
        if (savedInstanceState.containsKey(convertSavedStateTag(KEY_FRAGMENT_OPENING_MODE))) {
            // The cast holds because onSaveInstanceState2 stores a FragmentMode under this key.
            fragmentOpeningMode =
                savedInstanceState.getSerializable(
                    convertSavedStateTag(KEY_FRAGMENT_OPENING_MODE)
                ) as FragmentMode
        }

        if (savedInstanceState.containsKey(convertSavedStateTag(KEY_FRAGMENT_READYNESS))) {
            this.ready =
                savedInstanceState.getBoolean(
                    convertSavedStateTag(KEY_FRAGMENT_READYNESS)
                )
        }
    }

    // endregion
}
