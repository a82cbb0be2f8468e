package com.talrerel.osmose.android.interfaces.controllers

import android.os.Bundle
import com.talrerel.osmose.android.activities.BaseActivity

/**
 * A controller started by a [BaseActivity] for one [ControllerInstanceKey] (see
 * [BaseActivity.startedControllers]). The activity binds it on creation, forwards its life cycle
 * and saved state to it, and unbinds it when destroyed.
 */
interface BaseController {

    /**
     * The immutable key of each controller instance: one screen part (catalog, datasheet, recap,
     * ...) in one host (activity, drawer, home, visualization).
     */
    enum class ControllerInstanceKey {
        HOME,
        CATALOG_IN_ACTIVITY,
        CATALOG_IN_DRAWER,
        CATALOG_IN_HOME_PRIMARY,
        CATALOG_IN_HOME_SECONDARY,
        CATALOG_SEARCH_IN_DRAWER,
        CATALOG_IN_VISUALIZATION,
        CATALOG_REPLACEMENT_IN_VISUALIZATION,
        CATALOG_DATASHEET_IN_VISUALIZATION,
        MULTI_CATALOG_IN_VISUALIZATION,
        COLLECTION_IN_VISUALIZATION,
        DATASHEET_IN_ACTIVITY,
        DATASHEET_IN_DRAWER,
        DATASHEET_SEARCH_IN_DRAWER,
        DATASHEET_IN_VISUALIZATION,
        DATASHEET_REPLACEMENT_IN_VISUALIZATION,
        BOOKMARKS_IN_ACTIVITY,
        BOOKMARKS_IN_VISUALIZATION,
        CART_IN_ACTIVITY,
        SENDER_IN_ACTIVITY,
        PROJECTS_IN_ACTIVITY,
        PROJECTS_IN_DRAWER,
        SETTINGS_IN_ACTIVITY,
        SETTINGS_IN_VISUALIZATION,
        RECAP_CART,
        RECAP_ONLY,
        RECAP_PROJECT,
        RECAP_SEND,
        VISUALIZATION,
        ALBUM,
        BARCODES,
        CHOOSER_SHADES,
        CHOOSER_THEMES,
        CHOOSER_ACCESSORIES;

        /** True for the instances shown in the navigation drawer (their fragments open in DRAWER mode). */
        val isInDrawer: Boolean
            get() = name.endsWith("_IN_DRAWER")
    }

    fun bind(activity: BaseActivity)

    fun unbind()

    fun isReady(): Boolean

    fun onStart2()

    fun onPause2()

    fun onResume()

    fun onStop()

    fun onSaveInstanceState2(outState: Bundle)

    fun onRetrieveInstanceState(savedInstanceState: Bundle?)
}
