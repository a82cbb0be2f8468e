package com.talrerel.osmose.core.controller.exceptions

/**
 * The mask or the lines drawn on a room capture could not be saved.
 */
class MaskCreationException(detailMessage: String, cause: Throwable) : RuntimeException(detailMessage, cause)
