/*
 * Forwards each empty-click status from the scene to the controller's onEmptyClick, tagged with an
 * analytics event.
 */
package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.controller.listeners.AnalyticsEvents
import io.reactivex.functions.Consumer

internal class EmptyClickHandler(private val subscriber: EmptyClickSubscriber) : Consumer<Any?> {
    override fun accept(byUser: Any?) {
        // The value must be a Boolean: true picks EMPTY_CLICK_BY_USER and false picks
        // EMPTY_CLICK_NOT_BY_USER.
        subscriber.controller.onEmptyClick(if (byUser as Boolean) AnalyticsEvents.Event.EMPTY_CLICK_BY_USER else AnalyticsEvents.Event.EMPTY_CLICK_NOT_BY_USER)
    }
}
