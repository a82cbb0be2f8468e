package com.talrerel.osmose.core.controller.exceptions

import java.util.concurrent.ExecutionException

/**
 * Utility class to extract "real exception" from [ExecutionException] and [RuntimeException] to assess more
 * easily their actual types.
 */
object ExceptionCleaner {
    @JvmStatic
    fun unwrapThrowable(errorParam: Throwable): Throwable {
        var error = errorParam
        var errorClass = error.javaClass
        // Exact class match, so subclasses such as IllegalStateException stop the unwrapping. A
        // wrapper without a cause is returned as it is.
        while ((errorClass == java.lang.RuntimeException::class.java || errorClass == ExecutionException::class.java) && error.cause != null) {
            error = error.cause!!
            errorClass = error.javaClass
        }
        return error
    }
}
