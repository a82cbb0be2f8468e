package com.talrerel.osmose.core.datalayer.services.capture

import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.config.AppConfiguration
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.CaptureLines
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.Mask

/**
 * The user's captures: the photos taken in the configurator (USER) and the white pages
 * (WHITEPAGE), kept in the local database ([dataStore]) with the mask and the lines drawn on
 * them. The writes run one after another on the database's executor. The capture features the
 * server's settings enable are read here too.
 */
class CaptureService internal constructor() {

    /** What the service runs against. */
    @JvmField
    val context = ServiceContext()

    /** The app's databases, once opened. */
    class ServiceContext internal constructor() {
        val database: Database
            get() = Database.instance() ?: throw IllegalStateException("The databases are not open")
    }

    private val store = CaptureStore { context.database.localDb() }

    /** The stored captures. */
    fun dataStore(): CaptureStore = store

    /** The server's settings of the app: multi-furniture scenes, user captures, web link in 3D. */
    val configuration: AppConfiguration
        get() = AppConfiguration.instance()

    /** Workspaces (several rooms of a project) are offered when the server enables them. */
    fun isWorkspacesEnabled(): Boolean = configuration.enableWorkspaces

    /** The user's captures may be shared when the server enables it. */
    fun isCaptureSharingEnabled(): Boolean = configuration.enableCaptureSharing

    /**
     * Saves the mask drawn on a stored capture. The capture shows the new mask at once; when the
     * mask can't be stored, it goes back to [previousMask] and the failure is reported.
     */
    class SaveMaskTask(
        private val service: CaptureService,
        private val previousMask: Mask,
        private val mask: Mask,
        private val capture: BaseCapture
    ) : Runnable {
        init {
            capture.setMask(mask)
        }

        override fun run() {
            try {
                service.dataStore().updateMask(capture.type(), capture.id(), mask)
            } catch (e: Exception) {
                capture.setMask(previousMask)
                Controller.get().report(ErrorConverter.fromThrowable(e).error)
            }
        }
    }

    /** Saves the lines placed on a stored capture; a failure is reported. */
    class SaveLinesTask(
        private val service: CaptureService,
        private val lines: CaptureLines,
        private val capture: BaseCapture
    ) : Runnable {
        init {
            capture.setLines(lines)
        }

        override fun run() {
            try {
                service.dataStore().updateLines(capture.type(), capture.id(), lines)
            } catch (e: Exception) {
                Controller.get().report(ErrorConverter.fromThrowable(e).error)
            }
        }
    }
}
