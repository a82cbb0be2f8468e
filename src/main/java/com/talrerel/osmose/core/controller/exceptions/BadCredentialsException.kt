package com.talrerel.osmose.core.controller.exceptions

import java.net.HttpURLConnection

/**
 * The server refused the login and password (HTTP 401): the stored credentials are wrong and
 * retrying with them can't succeed.
 */
class BadCredentialsException(detailMessage: String?) :
    ServerException(HttpURLConnection.HTTP_UNAUTHORIZED, detailMessage) {

    companion object {
        @JvmStatic
        fun isBadCredentialsError(e: Throwable): Boolean = e is BadCredentialsException

        @JvmStatic
        fun matches(e: Throwable): Boolean = isBadCredentialsError(e)
    }
}
