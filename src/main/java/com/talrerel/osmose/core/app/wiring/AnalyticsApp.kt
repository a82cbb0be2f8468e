package com.talrerel.osmose.core.app.wiring

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.listeners.AnalyticsEvents

/**
 * What the platform supplies to record usage ([AppInterface.analyticsImpl]); the core reaches it
 * through [Analytics].
 */
interface AnalyticsApp {
    /** What happened to a furniture. */
    enum class EventActions {
        BOOKMARK_ADDED,
        BOOKMARK_REMOVED,
    }

    /** Events carrying a text value. */
    enum class EventType {
        PRODUCT_SEARCH,
    }

    fun setUserId(userId: Optional<String>)

    fun trackEvent(type: EventType, value: String)

    fun log(event: AnalyticsEvent.EventType)

    fun trackConfiguratorEvent(event: AnalyticsEvents.AnalyticsEvent)

    fun trackFurnitureEvent(action: EventActions, furnitureId: Long, furnitureName: String)

    /** [screen] showing a furniture came to the front ([started]) or left it. */
    fun trackScreen(screen: AnalyticsScreens.Screen, started: Boolean, furnitureId: Long, furnitureName: String)
}
