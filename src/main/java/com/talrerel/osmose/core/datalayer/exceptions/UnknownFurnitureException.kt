package com.talrerel.osmose.core.datalayer.exceptions

/**
 * No furniture in the data has the requested id or reference.
 */
class UnknownFurnitureException(detailMessage: String) : DataException(detailMessage)
