package com.talrerel.osmose.core.database.download.state

/**
 * State of the cache database for a download mode: where a download stands.
 */
enum class NavigationState {
    /** Nothing usable is stored: the API stage must run. */
    EMPTY,

    /** The API stage is done; files are still to be downloaded. */
    FILES_TO_DOWNLOAD,

    /** Everything is downloaded; the post-processing is still to run. */
    NEEDS_POST_PROCESS,

    /** The cache is complete and usable. */
    OK
}
