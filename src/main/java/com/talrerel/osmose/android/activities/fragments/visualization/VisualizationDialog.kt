package com.talrerel.osmose.android.activities.fragments.visualization

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.cart.AppConfiguratorControllerImpl
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.configurator.ConfiguratorUI
import com.talrerel.osmose.core.controller.controllers.configurator.managers.Dialogs.DialogType
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.utils.functions.Action0
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The dialogs of the configurator screen (VISUALIZATION): whether they may be shown now, the AR
 * loading overlay drawn in the activity's overlay container, and the listeners of their buttons.
 */
class VisualizationDialog {
    /** False between the screen's onStop and its next onStart: dialogs are not shown then. */
    var ready = false

    val overlayHolder = OverlayHolder()

    /** The AR loading overlay and the container it is drawn in. */
    class OverlayHolder {
        var container: ViewGroup? = null
        /** "Close when loaded" box of the overlay, when the overlay is shown. */
        var checkBox: CheckBox? = null
        private var overlay: View? = null
        private var restore = false

        /** Takes the overlay out of its container, to put it back on [show] if it was there. */
        fun clear() {
            val shown = overlay
            restore = shown?.parent != null
            (shown?.parent as? ViewGroup)?.removeView(shown)
            container = null
        }

        /** Puts the overlay taken out by [clear] back in the (new) container. */
        fun show() {
            val shown = overlay
            val target = container
            if (restore && shown != null && target != null) {
                target.addView(shown)
            }
            restore = false
        }

        internal fun display(view: View) {
            (overlay?.parent as? ViewGroup)?.removeView(overlay)
            overlay = view
            checkBox = view.findViewById(R.id.fragment_visualization_help_ar_checkbox)
            container!!.addView(view)
        }
    }

    /** Inflates the AR loading overlay, with its help image, into the overlay container. */
    class OverlayLoadingRunnable(private val dialogs: VisualizationDialog, private val activity: BaseActivity) : Runnable {
        override fun run() {
            val container = dialogs.overlayHolder.container ?: return
            if (!dialogs.ready) return
            val view = LayoutInflater.from(activity).inflate(R.layout.overlay_visualization_ar_loading, container, false)
            dialogs.overlayHolder.display(view)
        }
    }

    /** Hides the AR loading overlay that holds [helpImage]. */
    class OverlayHelpImageRunnable(private val layout: ViewGroup, private val helpImage: View) : Runnable {
        override fun run() {
            var overlay: View = helpImage
            while (overlay.parent !== layout) {
                overlay = overlay.parent as? View ?: return
            }
            layout.removeView(overlay)
        }
    }

    /**
     * Loading ended while the "close when loaded" box is unchecked: the overlay stays, and
     * checking the box now closes it.
     */
    class OverlayCheckboxRunnable(private val dialogs: VisualizationDialog) : Runnable {
        override fun run() {
            val checkBox = dialogs.overlayHolder.checkBox ?: return
            val layout = dialogs.overlayHolder.container ?: return
            checkBox.setOnCheckedChangeListener { view, isChecked ->
                if (isChecked) {
                    OverlayHelpImageRunnable(layout, view).run()
                }
            }
        }
    }

    /** Creates the displayed project (under the default name when it has none) and saves it. */
    class SaveProjectDialogClickListener(private val activity: BaseActivity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                val project = Controller.configurator().state().projectState.project
                if (project.name().isEmpty()) {
                    project.setName(activity.getString(R.string.project_default_name))
                }
                saveDisplayedProject(activity)
            }
        }
    }

    /** Saves the changes of the displayed project. */
    class SaveProjectChangesDialogClickListener(private val activity: BaseActivity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                saveDisplayedProject(activity)
            }
        }
    }

    /** Once the project is saved, the project toolbox closes and the 3D view comes back. */
    object ProjectSavedDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            Controller.configurator().ui().setToolboxMode(ConfiguratorUI.ToolboxMode.NO_TOOLBOX)
        }
    }

    /** No more furniture can be added: the catalogue toolbox closes. */
    object MaxConfigDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            Controller.configurator().ui().setToolboxMode(ConfiguratorUI.ToolboxMode.NO_TOOLBOX)
        }
    }

    /** The cancel action of a dialog that closes itself: the caller's action, when given. */
    class DialogActionOnDismiss(private val onCancel: Optional<Action0>) : Action0 {
        override fun call() {
            if (onCancel.isPresent) {
                onCancel.get().call()
            }
        }
    }

    class DialogCancelListener(private val onCancel: Optional<Action0>) : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface?) {
            onCancel.get().call()
        }
    }

    companion object {
        /** Loading in AR shows the overlay with the AR help, where the activity has an overlay container. */
        fun resolveDialogType(activity: BaseActivity, dialogType: DialogType): DialogType =
            if (dialogType == DialogType.LOADING
                && Controller.configurator().state().mode3d == Mode3d.AR
                && activity.overlayContainer != null
            ) DialogType.LOADING_WITH_AR_HELP else dialogType

        /** The fragment tag of a dialog type, to find the shown dialog again. */
        fun tagFor(dialogType: DialogType): String = "VisualizationDialog_" + dialogType.name

        /**
         * Stores the displayed project off the main thread, then says so with the PROJECT_SAVED
         * dialog (or shows the error).
         */
        private fun saveDisplayedProject(activity: BaseActivity) {
            val controller = activity.getController(ControllerInstanceKey.VISUALIZATION) as AppConfiguratorControllerImpl
            val project = Controller.configurator().state().projectState.project
            controller.displayDialog(DialogType.SAVING, Optional.absent())
            Completable.fromAction { DataLayer.projects().save(project) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (controller.isReady()) {
                        controller.hideDialog(DialogType.SAVING)
                        controller.displayDialog(DialogType.PROJECT_SAVED, Optional.absent())
                    }
                }, { error ->
                    if (controller.isReady()) {
                        controller.hideDialog(DialogType.SAVING)
                        activity.onError(ErrorConverter.convertError(error, activity))
                    }
                })
        }
    }
}
