package com.talrerel.osmose.core.datalayer.exceptions

/**
 * Data asked of the data layer can't be found or read.
 */
open class DataException(detailMessage: String) : RuntimeException(detailMessage)
