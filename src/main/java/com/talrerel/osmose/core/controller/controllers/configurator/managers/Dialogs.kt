package com.talrerel.osmose.core.controller.controllers.configurator.managers

/**
 * The dialogs the configurator screen shows over the 3D view while it works or asks the user.
 */
object Dialogs {
    enum class DialogType {
        /** A model or a project is loading. */
        LOADING,
        /** Loading in AR: an overlay with the AR help image instead of a dialog. */
        LOADING_WITH_AR_HELP,
        PROCESSING,
        PROCESSING_CANCELABLE,
        SAVING,
        /** A room capture is being taken. */
        CAPTURE,
        /** A screenshot is being saved. */
        SCREENSHOT,
        /** A white-page photo is being saved. */
        WHITE_PAGE_PHOTO,
        /** The displayed project has never been saved. */
        PROJECT_NEEDS_CREATION,
        /** The displayed project has unsaved changes. */
        PROJECT_NEEDS_SAVING,
        PROJECT_SAVED,
        PRICE_DETAILS,
        /** No more furniture can be added to the scene. */
        MAXIMUM_CONFIG_REACHED,
    }
}
