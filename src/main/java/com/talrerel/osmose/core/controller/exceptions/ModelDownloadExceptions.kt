package com.talrerel.osmose.core.controller.exceptions

import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Sorts the errors of a 3D model download.
 */
object ModelDownloadExceptions {
    /** True when the download failed for want of a working network. */
    @JvmStatic
    fun isNetworkError(error: Throwable): Boolean {
        val e = ExceptionCleaner.unwrapThrowable(error)
        return NetworkException.isNetworkError(e) || ConnectionException.isConnectionError(e) ||
            e is UnknownHostException || e is SocketTimeoutException || e is SocketException
    }
}
