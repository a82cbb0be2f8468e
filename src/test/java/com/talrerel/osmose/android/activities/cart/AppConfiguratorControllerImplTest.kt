/*
 * Builds a BaseActivity whose started controllers include VISUALIZATION, takes that controller and
 * has it show, then hide, the SAVING waiting dialog, finding the dialog fragment by the tag
 * VisualizationDialog.tagFor gives its type. Each call is followed by idling the main looper, so
 * whatever the controller posted there has run before the fragment manager is read.
 */
package com.talrerel.osmose.android.activities.cart

import android.os.Looper
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.dialog.WaitingDialog
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationDialog
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.core.controller.controllers.configurator.managers.Dialogs.DialogType
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The 3D screen (VISUALIZATION) shows its waiting dialogs on the main thread, in the order asked,
 * and hides each by its type.
 */
@RunWith(RobolectricTestRunner::class)
class AppConfiguratorControllerImplTest {

    /**
     * Adds VISUALIZATION to the base list so getController can return it; the cast below expects
     * an AppConfiguratorControllerImpl.
     */
    class ConfiguratorScreen : BaseActivity() {
        override fun startedControllers(): MutableList<ControllerInstanceKey> =
            super.startedControllers().apply { add(ControllerInstanceKey.VISUALIZATION) }
    }

    @Test
    fun savingDialogShowsWithoutCancelAndHidesByItsType() {
        val activity = Robolectric.buildActivity(ConfiguratorScreen::class.java).setup().get()
        val controller = activity.getController(ControllerInstanceKey.VISUALIZATION) as AppConfiguratorControllerImpl
        val tag = VisualizationDialog.tagFor(DialogType.SAVING)

        controller.displayDialog(DialogType.SAVING, Optional.absent())
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag(tag) as WaitingDialog
        // SAVING shows a dialog that cannot be cancelled.
        assertFalse(dialog.isCancelable)

        controller.hideDialog(DialogType.SAVING)
        shadowOf(Looper.getMainLooper()).idle()
        // Hidden by its type alone: no fragment is left under its tag.
        assertNull(activity.supportFragmentManager.findFragmentByTag(tag))
    }
}
