package com.talrerel.osmose.core.controller.exceptions

/**
 * The session the requests were made in has expired: the request can't succeed until a new session
 * is opened, so it is not retried.
 */
class SessionExpiredException(detailMessage: String?) : RuntimeException(detailMessage) {

    companion object {
        @JvmStatic
        fun matches(e: Throwable): Boolean = e is SessionExpiredException
    }
}
