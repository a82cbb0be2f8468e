package com.talrerel.osmose.core.controller.configuration.configurator

import com.talrerel.osmose.core.database.ParametricModelProvider
import com.talrerel.osmose.core.database.download.state.NavigationState
import com.talrerel.osmose.core.datalayer.enums.DownloadMode

/** What the configurator offers around the catalogue it works on. */
object Configurator {

    /** The "download the full catalogue" offer of the settings. */
    enum class DownloadAllVisibility {
        /** No catalogue downloaded yet: nothing to offer. */
        HIDDEN,

        /** Files of the full catalogue are missing: the app needs a connection, the download is offered. */
        ENABLED,

        /** The full catalogue is downloaded: the app works without a connection. */
        DISABLED
    }

    /** The offer for the catalogue held now. */
    @JvmStatic
    fun downloadAllVisibility(): DownloadAllVisibility =
        when (ParametricModelProvider.instance().downloadState(DownloadMode.ALL, false)) {
            NavigationState.EMPTY -> DownloadAllVisibility.HIDDEN
            NavigationState.OK -> DownloadAllVisibility.DISABLED
            else -> DownloadAllVisibility.ENABLED
        }
}
