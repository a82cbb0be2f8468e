package com.talrerel.osmose.core.controller.exceptions

/**
 * A request failed on the network (the connection broke or the server did not answer).
 */
class NetworkException : RuntimeException {
    constructor(detailMessage: String?) : super(detailMessage)

    constructor(detailMessage: String?, cause: Throwable) : super(detailMessage, cause)

    companion object {
        @JvmStatic
        fun isNetworkError(e: Throwable): Boolean = e is NetworkException
    }
}
