package com.talrerel.osmose.core.controller.exceptions

/**
 * The server refused a request with an error status: unchecked, so it goes through the token and
 * API calls without being declared.
 */
open class ServerException(code: Int, detailMessage: String?) : HttpException(code, detailMessage) {

    companion object {
        /** True for every error status the server answered with, 401 and 403 included. */
        @JvmStatic
        fun isServerError(e: Throwable): Boolean = e is ServerException
    }
}
