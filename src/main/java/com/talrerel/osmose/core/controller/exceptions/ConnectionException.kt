package com.talrerel.osmose.core.controller.exceptions

/**
 * The device has no connection to reach the server with.
 */
class ConnectionException(detailMessage: String?) : RuntimeException(detailMessage) {

    companion object {
        @JvmStatic
        fun isConnectionError(e: Throwable): Boolean = e is ConnectionException
    }
}
