/*
 * Records AnalyticsEvent.ERASER_FIX_BEGIN through the controller's configurator whenever a view it
 * is attached to is clicked, and ignores the clicked view.
 */
package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.core.controller.listeners.AnalyticsEvents
import com.talrerel.osmose.core.app.wiring.Controller

internal object EraserFixBeginClickListener : View.OnClickListener {
    @Override
    override fun onClick(v: View?) {
        Controller.configurator.trackEvent(AnalyticsEvents.AnalyticsEvent.ERASER_FIX_BEGIN)
    }
}
