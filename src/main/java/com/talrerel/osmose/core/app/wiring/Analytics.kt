/*
 * Forwards each analytics call of the core to the platform's AnalyticsApp, which is held in one
 * shared field that initialize sets and every other method reads. Furniture calls pass the
 * furniture's id and name rather than the object, and the one-argument trackEvent goes through
 * log.
 */
package com.talrerel.osmose.core.app.wiring

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.listeners.AnalyticsEvents
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * The core's entry to the platform's [AnalyticsApp]; events sent before [initialize] are dropped.
 */
object Analytics {
    /**
     * Every method reads this through a safe call, so while it is null each call does nothing.
     */
    private var analytics: AnalyticsApp? = null

    @JvmStatic
    fun initialize(analyticsApp: AnalyticsApp) {
        // A later call replaces the app, and nothing is forwarded to the previous one afterwards.
        analytics = analyticsApp
    }

    @JvmStatic
    fun setUserId(userId: Optional<String>) {
        analytics?.setUserId(userId)
    }

    @JvmStatic
    fun trackEvent(type: AnalyticsApp.EventType, value: String) {
        analytics?.trackEvent(type, value)
    }

    @JvmStatic
    fun log(event: AnalyticsEvent.EventType) {
        analytics?.log(event)
    }

    @JvmStatic
    fun trackEvent(event: AnalyticsEvent.EventType) = log(event)

    /** A user action of the configurator's screens. */
    @JvmStatic
    fun trackConfiguratorEvent(event: AnalyticsEvents.AnalyticsEvent) {
        analytics?.trackConfiguratorEvent(event)
    }

    /** [screen] shows [furniture] from now on. */
    @JvmStatic
    fun screenStarted(screen: AnalyticsScreens.Screen, furniture: Furniture) {
        // The flag true marks the start; screenStopped sends false with the same furniture fields,
        // which pairs the two calls.
        analytics?.trackScreen(screen, true, furniture.id(), furniture.name())
    }

    /** [screen] no longer shows [furniture]. */
    @JvmStatic
    fun screenStopped(screen: AnalyticsScreens.Screen, furniture: Furniture) {
        analytics?.trackScreen(screen, false, furniture.id(), furniture.name())
    }

    @JvmStatic
    fun trackFurnitureEvent(action: AnalyticsApp.EventActions, furniture: Furniture) {
        analytics?.trackFurnitureEvent(action, furniture.id(), furniture.name())
    }
}
