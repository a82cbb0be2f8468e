package com.talrerel.osmose.core.controller.listeners

/**
 * The configurator's events worth counting in the analytics: the user's actions on its screens
 * ([AnalyticsEvent]) and what the 3D view reports of itself ([Event]).
 */
object AnalyticsEvents {
    /** Actions of the user on the configurator's screens. */
    enum class AnalyticsEvent {
        ADD_TO_CART,
        DIRECT_SEND_BUTTON_MAIN,
        DIRECT_SEND_BUTTON_SECONDARY,
        DRAWING_BEGIN,
        ERASER_FIX_BEGIN,
        LINE_EDITOR_BEGIN,
        WHITEPAGE_BEGIN,
        SCREENSHOTATOR_TOOLS_OPENING,
        SCREENSHOTATOR_EXPORT_BLENDER,
        SCREENSHOTATOR_EXPORT_BLENDER_ALL,
        SCREENSHOTATOR_EXPORT_JSON,
        SCREENSHOTATOR_REPORT_DIMENSION_CHECKER_ALL,
        SCREENSHOTATOR_REPORT_ECOLIX_ALL,
        SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL,
        SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL_DETAILED,
        SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT,
        SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT_DETAILED,
        SCREENSHOTATOR_SCREENSHOTS_ALL_ACCESSORIES_LEVEL_1,
        SCREENSHOTATOR_SCREENSHOTS_ALL_POSSIBILITIES_CURRENT_FURNITURE,
        SCREENSHOTATOR_SCREENSHOTS_CURRENT_FURNITURE,
        SCREENSHOTATOR_SCREENSHOTS_FURNITURES,
        SCREENSHOTATOR_SCREENSHOTS_THEMES,
        SCREENSHOTATOR_SCREENSHOTS_THEMES_ALL_FURNITURES,
    }

    /** Events of the 3D view. */
    enum class Event {
        /** The user tapped where no object stands. */
        EMPTY_CLICK_BY_USER,
        /** The selection was emptied without a tap (a load, a removal). */
        EMPTY_CLICK_NOT_BY_USER,
    }
}
