package com.talrerel.osmose.core.controller.error

/**
 * Receives [ErrorConverter.TalrerelError] errors through [onError]
 */
interface ErrorHandler {
    fun onError(error: ErrorConverter.TalrerelError)
}
