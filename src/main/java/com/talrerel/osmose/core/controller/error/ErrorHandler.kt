package com.talrerel.osmose.core.controller.error

/**
 * Receives [ErrorBuilder.TalrerelError] errors through [onError]
 */
interface ErrorHandler {
    fun onError(error: ErrorBuilder.TalrerelError)
}
