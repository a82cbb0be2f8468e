package com.talrerel.osmose.android.interfaces.controllers.catalog

/** A catalogue button bar, refreshed when the catalogue asks (a new search on the results screen). */
interface CatalogButtonListener {
    fun refresh()
}
