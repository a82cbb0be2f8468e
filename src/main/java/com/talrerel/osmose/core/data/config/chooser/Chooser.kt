package com.talrerel.osmose.core.data.config.chooser

/**
 * The configurator's chooser: its tabs and the kinds of elements it lists.
 */
object Chooser {
    /** Tabs of the chooser. */
    enum class Tab { ACCESSORIES, SHADES, THEMES }

    /** An element listed by the chooser. */
    object Element {
        /** What an element stands for. */
        enum class Kind { ACCESSORY, STRUCTURE }
    }
}
