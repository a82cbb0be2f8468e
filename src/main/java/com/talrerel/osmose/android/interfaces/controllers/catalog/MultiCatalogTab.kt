package com.talrerel.osmose.android.interfaces.controllers.catalog

/** The tabs of the catalogue shown in the configurator: the catalogue, the collection, the bookmarks. */
enum class MultiCatalogTab {
    CATALOG,
    COLLECTION,
    BOOKMARKS
}
