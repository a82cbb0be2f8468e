package com.talrerel.osmose.core.datalayer.enums

/**
 * How much of the catalogue a download fetches.
 */
enum class DownloadMode {
    /** Every endpoint and every file. */
    ALL,

    /** The required endpoints and files. */
    REQUIRED,

    /** The required endpoints, with only the minimal files. */
    REQUIRED_WITH_MINIMAL_DATA,

    /** The required endpoints and files, with the photos. */
    REQUIRED_WITH_PHOTOS
}
