/*
 * Creates the controller for a ControllerInstanceKey. For four keys' classes (projects, sender,
 * cart, bookmarks), create builds them directly. For any other key it takes a simple class name
 * from implementationOf, prefixes the package, loads the class by reflection and returns null when
 * that class cannot be found. Each controller is given the key it was created for, so keys sharing
 * one class, such as all the catalogue keys, still yield separate instances.
 */
package com.talrerel.osmose.android.controllers.common

import com.talrerel.osmose.android.activities.cart.AppProjectControllerImpl
import com.talrerel.osmose.android.activities.cart.BookmarksControllerImpl
import com.talrerel.osmose.android.activities.cart.CartControllerImpl
import com.talrerel.osmose.android.activities.cart.SenderControllerImpl
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey

/**
 * The controller factory: maps each [ControllerInstanceKey] to its implementation in
 * android/activities/cart/, created with the key it serves.
 *
 * Implementations are named here and loaded by name, so that an activity can start while an
 * implementation it does not use is not in the build yet.
 */
object ControllerInstances {

    /**
     * Package prefix joined to the simple names below; it must end with a dot because create
     * concatenates it directly.
     */
    private const val IMPLEMENTATIONS = "com.talrerel.osmose.android.activities.cart."

    /** The simple name of the class implementing [key], or null when it has no implementation yet. */
    @JvmStatic
    fun implementationOf(key: ControllerInstanceKey): String? = when (key) {
        // The when has no else branch, so it must name every enum constant: a key added to
        // ControllerInstanceKey does not compile until it is mapped here.
        ControllerInstanceKey.HOME -> "HomeControllerImpl"
        ControllerInstanceKey.CATALOG_IN_ACTIVITY,
        ControllerInstanceKey.CATALOG_IN_DRAWER,
        ControllerInstanceKey.CATALOG_IN_HOME_PRIMARY,
        ControllerInstanceKey.CATALOG_IN_HOME_SECONDARY,
        ControllerInstanceKey.CATALOG_SEARCH_IN_DRAWER,
        ControllerInstanceKey.CATALOG_IN_VISUALIZATION,
        ControllerInstanceKey.CATALOG_REPLACEMENT_IN_VISUALIZATION,
        ControllerInstanceKey.CATALOG_DATASHEET_IN_VISUALIZATION,
        ControllerInstanceKey.MULTI_CATALOG_IN_VISUALIZATION,
        ControllerInstanceKey.COLLECTION_IN_VISUALIZATION -> "CatalogControllerImpl"
        ControllerInstanceKey.PROJECTS_IN_ACTIVITY,
        ControllerInstanceKey.PROJECTS_IN_DRAWER -> "AppProjectControllerImpl"
        ControllerInstanceKey.SETTINGS_IN_ACTIVITY,
        ControllerInstanceKey.SETTINGS_IN_VISUALIZATION -> "SettingsControllerImpl"
        ControllerInstanceKey.SENDER_IN_ACTIVITY -> "SenderControllerImpl"
        ControllerInstanceKey.RECAP_CART,
        ControllerInstanceKey.RECAP_ONLY,
        ControllerInstanceKey.RECAP_PROJECT,
        ControllerInstanceKey.RECAP_SEND -> "RecapControllerImpl"
        ControllerInstanceKey.VISUALIZATION -> "AppConfiguratorControllerImpl"
        // These two names lack the Impl suffix but are still looked up in the same package.
        ControllerInstanceKey.ALBUM -> "FurnitureAlbumController"
        ControllerInstanceKey.BARCODES -> "UrlController"
        ControllerInstanceKey.BOOKMARKS_IN_ACTIVITY,
        ControllerInstanceKey.BOOKMARKS_IN_VISUALIZATION -> "BookmarksControllerImpl"
        ControllerInstanceKey.CART_IN_ACTIVITY -> "CartControllerImpl"
        ControllerInstanceKey.DATASHEET_IN_ACTIVITY,
        ControllerInstanceKey.DATASHEET_IN_DRAWER,
        ControllerInstanceKey.DATASHEET_SEARCH_IN_DRAWER,
        ControllerInstanceKey.DATASHEET_IN_VISUALIZATION,
        ControllerInstanceKey.DATASHEET_REPLACEMENT_IN_VISUALIZATION -> "DatasheetControllerImpl"
        ControllerInstanceKey.CHOOSER_SHADES,
        ControllerInstanceKey.CHOOSER_THEMES,
        ControllerInstanceKey.CHOOSER_ACCESSORIES -> "ChooserControllerImpl"
    }

    /** A new controller for [key], or null when its implementation is not available. */
    @JvmStatic
    fun create(key: ControllerInstanceKey): BaseController? {
        // Keys whose classes are referenced here are built by a direct constructor call; the empty
        // else branch falls through to the reflective lookup below.
        when (key) {
            ControllerInstanceKey.PROJECTS_IN_ACTIVITY,
            ControllerInstanceKey.PROJECTS_IN_DRAWER -> return AppProjectControllerImpl(key)
            ControllerInstanceKey.SENDER_IN_ACTIVITY -> return SenderControllerImpl(key)
            ControllerInstanceKey.CART_IN_ACTIVITY -> return CartControllerImpl(key)
            ControllerInstanceKey.BOOKMARKS_IN_ACTIVITY,
            ControllerInstanceKey.BOOKMARKS_IN_VISUALIZATION -> return BookmarksControllerImpl(key)
            else -> {}
        }
        val name = implementationOf(key) ?: return null
        // A missing class yields null, which callers must handle; e.g. SETTINGS_IN_ACTIVITY loads
        // "com.talrerel.osmose.android.activities.cart.SettingsControllerImpl".
        val implementation = try {
            Class.forName(IMPLEMENTATIONS + name)
        } catch (e: ClassNotFoundException) {
            return null
        }
        // The class needs a public constructor taking exactly one ControllerInstanceKey, else
        // getConstructor throws NoSuchMethodException; a class that is not a BaseController fails
        // the cast with ClassCastException, and neither is caught here.
        return implementation.getConstructor(ControllerInstanceKey::class.java).newInstance(key) as BaseController
    }
}
