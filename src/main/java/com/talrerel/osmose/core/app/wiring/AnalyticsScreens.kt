package com.talrerel.osmose.core.app.wiring

/** The screens whose display time is recorded in the analytics ([Analytics.screenStarted]). */
object AnalyticsScreens {
    enum class Screen {
        /** The datasheet of a furniture. */
        DATASHEET,
    }
}
