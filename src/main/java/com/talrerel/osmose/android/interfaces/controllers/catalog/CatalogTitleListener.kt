package com.talrerel.osmose.android.interfaces.controllers.catalog

/** Told when the title of the catalogue screen changes (the shown item changed). */
interface CatalogTitleListener {
    fun onTitleChanged()
}
