package com.talrerel.osmose.core.model.exceptions

/**
 * The server no longer serves this version of the app: the app must be updated.
 */
class BadVersionException(detailMessage: String?) : RuntimeException(detailMessage) {

    companion object {
        @JvmStatic
        fun isBadVersionError(e: Throwable): Boolean = e is BadVersionException
    }
}
