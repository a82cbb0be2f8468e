package com.talrerel.osmose.android.exceptions

/**
 * A link opening the app names a catalog that is not in the data.
 */
class UnknownCatalogException(detailMessage: String) : RuntimeException(detailMessage)
