package com.talrerel.osmose.core.controller.listeners

/**
 * Told when the context of the configurator changes (user context, tutorial, AR tracking, editor,
 * distance from the marker, device orientation).
 */
interface ConfiguratorContextualEventsListener {
    fun userContextChanged()

    fun userTutorialChanged()

    fun arStateChanged()

    fun editorStateChanged()

    fun distanceFromMarkerChanged()

    fun deviceOrientationChanged()
}
