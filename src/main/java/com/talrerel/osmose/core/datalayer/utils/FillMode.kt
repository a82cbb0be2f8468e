package com.talrerel.osmose.core.datalayer.utils

/**
 * How much extra data is filled into loaded parts: the other data (pictures, linked options,
 * documents, targets), the construction data (models and their links), the options.
 */
enum class FillMode(
    @JvmField val fillOther: Boolean,
    @JvmField val fillConstructionData: Boolean,
    @JvmField val fillOptions: Boolean
) {
    ALL(true, true, true),
    NO_OPTIONS(true, true, false),
    CONSTRUCTION_ONLY(false, true, false),
    NOTHING(false, false, false)
}
