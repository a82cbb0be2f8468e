package com.talrerel.osmose.core.controller.exceptions

/**
 * A configuration to open in 3D has no 3D model.
 */
class NoModelException(detailMessage: String) : RuntimeException(detailMessage)
