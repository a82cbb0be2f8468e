package com.talrerel.osmose.core.controller.exceptions

import java.io.IOException

/**
 * The device storage can't hold the data to download, found before the download (free space
 * below the download size) or while writing (the system's "No space left on device" error).
 */
class NotEnoughSpaceException(detailMessage: String?) : IOException(detailMessage) {

    companion object {
        /** The text of the system error ENOSPC, carried by the IOException a full disk gives. */
        private const val NO_SPACE_LEFT = "No space left on device"

        @JvmStatic
        fun matches(e: Throwable): Boolean =
            e is NotEnoughSpaceException || (e is IOException && e.message?.contains(NO_SPACE_LEFT) == true)

        @JvmStatic
        fun isNoSpaceLeftError(e: Throwable): Boolean = matches(e)
    }
}
