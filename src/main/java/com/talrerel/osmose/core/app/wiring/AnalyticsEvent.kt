package com.talrerel.osmose.core.app.wiring

/** Usage events of the app as a whole, sent through [Analytics.log]. */
object AnalyticsEvent {
    enum class EventType {
        /** The app opened after its start-up. */
        START,
        SEND_CART,
        SEND_QUOTE,
        SEND_WEB_FORM,
    }
}
