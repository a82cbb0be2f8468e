package com.talrerel.osmose.core.controller.exceptions

import java.net.HttpURLConnection

/**
 * The signed-in user may not reach the requested resource (HTTP 403).
 */
class ForbiddenAccessException(detailMessage: String?) :
    ServerException(HttpURLConnection.HTTP_FORBIDDEN, detailMessage) {

    companion object {
        @JvmStatic
        fun isForbiddenAccessError(e: Throwable): Boolean = e is ForbiddenAccessException
    }
}
