package com.talrerel.osmose.core.controller.exceptions

/**
 * Sorts the errors of writing downloaded files to the device storage.
 */
object StorageExceptions {
    /** True when the storage is full. */
    @JvmStatic
    fun isNotEnoughSpace(error: Throwable): Boolean =
        NotEnoughSpaceException.matches(ExceptionCleaner.unwrapThrowable(error))
}
