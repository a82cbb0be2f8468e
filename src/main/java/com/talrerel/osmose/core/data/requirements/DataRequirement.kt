package com.talrerel.osmose.core.data.requirements

/**
 * Data a feature needs to have been downloaded.
 */
enum class DataRequirement {
    /** The required data. */
    REQUIRED,

    /** The required data with only the minimal files. */
    REQUIRED_WITH_MINIMAL_DATA,

    /** The required data with the photos. */
    REQUIRED_WITH_PHOTOS
}
