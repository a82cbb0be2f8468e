package com.talrerel.osmose.core.configurator.captures

import android.graphics.BitmapFactory
import com.google.common.base.Optional
import com.talrerel.osmose.android.util.calibration.CalibrationHolder
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.app.wiring.ControllerApp.Refreshable.PROJECTS
import com.talrerel.osmose.core.configurator.loading.UserContext
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.files.DirectoryFiles
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import com.talrerel.osmose.core.utils.BaseUtils
import java.io.File

/**
 * The white page: the photo of a white sheet the camera takes becomes the capture the displayed
 * project is drawn on (stored with the user's captures), and the camera's calibration (the white
 * it saw). The white page editor (its mask) follows.
 */
class WhitePageCaptureEditor : ConfiguratorCaptureEditorBase() {

    /** The camera took the white page [picture] (an encoded image). @return the capture stored */
    fun onPhotoTaken(picture: ByteArray): BaseCapture {
        val configurator = controller ?: throw IllegalStateException("The white page editor is not bound")
        val file = File(DirectoryFiles.directoryFor(DirectoryType.USER_CAPTURE), BaseUtils.imageFileName())
        file.writeBytes(picture)
        val capture = DataLayer.CaptureServiceFactory.get().dataStore().insert(WhitePageCapture(-1L, file.name))
        val bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.size)
        if (bitmap != null) {
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            CalibrationHolder.set(CalibrationHolder.Calibration.fromWhitePage(pixels))
        }
        val environment = configurator.environmentProvider.environment()
        environment.setType(EnvironmentType.USER_CAPTURE)
        environment.setUserCapture(Optional.of(capture))
        Controller.get().refresh(PROJECTS)
        UserContext.changeUserContext(UserContext.UserContextState.WHITE_PAGE_EDITION_STEP1, false)
        configurator.switchTo3dMode(Mode3d.WHITEPAGE_EDITOR)
        return capture
    }

    /** Back from the camera leaves the white page. */
    override fun goBack(): Boolean {
        val configurator = controller ?: return false
        if (configurator.state.mode3d != Mode3d.WHITEPAGE_CAMERA) return false
        configurator.switchTo3dMode(Mode3d.VIEWER)
        return true
    }

    override fun onInput(input: ConfiguratorInputsListener.Inputs): Boolean = false

    override fun reset() {}
}
