/*
 * Decides which buttons of the 3D visualization screen are shown, and wires their click tracking
 * and animated reset. Each availability check is a function of Resources that is evaluated when
 * asked. It reads either a boolean resource, a ModelConfiguration flag, the configuration from
 * DataLayer's capture service factory, or app preferences. The two enums map each on-screen button
 * to the action it performs. The reset helpers chain container visibility, the individual
 * resetters and an end callback.
 */
package com.talrerel.osmose.android.activities.visualization

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.Resources
import android.view.View
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.android.util.DirectSenderSettings
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout as TalrerelButtonContainer
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.input.tracking.InputTracker
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

class ButtonsManager {

  // Availability checks of the visualization buttons

  val isBookmarksEnabled: (Resources) -> Boolean = {
    DataLayer.getCaptureServiceFactory()
    ModelConfiguration.enableConfiguratorBookmarks
  }

  /**
   * Asks the capture service factory on each call and ignores the Resources argument.
   */
  val isWorkspacesEnabled: (Resources) -> Boolean = {
    DataLayer.getCaptureServiceFactory().isWorkspacesEnabled()
  }

  /**
   * The result comes only from ModelConfiguration.enableConfiguratorDatasheet; the Resources
   * argument is unused.
   */
  val isDatasheetEnabled: (Resources) -> Boolean = {
    DataLayer.getCaptureServiceFactory()
    ModelConfiguration.enableConfiguratorDatasheet
  }

  /**
   * This is a function rather than a property because the check needs a Context, which is captured
   * in the returned lambda.
   */
  fun isDirectSendEnabled(context: Context): (Resources) -> Boolean = {
    DirectSenderSettings.isEnabled(context)
  }

  /**
   * Both flags must be true; if multimeuble is off in the capture configuration, multi-selection
   * is not consulted.
   */
  val isSaveAsEnabled: (Resources) -> Boolean = {
    (DataLayer.getCaptureServiceFactory().configuration
      .enableMultimeuble
      && ModelConfiguration.enableMultiSelection)
  }

  /**
   * Reads the same flag as isNavigationMenuEnabled, so the two checks always agree.
   */
  val isNavigationEnabled: (Resources) -> Boolean = {
    ModelConfiguration.enableConfiguratorNavigation
  }

  /**
   * Resource booleans can differ per resource qualifier, so the answer depends on the Resources
   * passed in.
   */
  val isPhotoEnabled: (Resources) -> Boolean = { resources ->
    resources.getBoolean(R.bool.enable_configurator_photo)
  }

  val isNavigationMenuEnabled: (Resources) -> Boolean = {
    ModelConfiguration.enableConfiguratorNavigation
  }

  val isPriceToggleEnabled: (Resources) -> Boolean = { resources ->
    resources.getBoolean(
      R.bool.enable_configurator_price_toggle
    )
  }

  val isUserCapturesEnabled: (Resources) -> Boolean = {
    DataLayer.getCaptureServiceFactory().configuration.enableUserCaptures
  }

  val isCaptureSharingEnabled: (Resources) -> Boolean = {
    DataLayer.getCaptureServiceFactory().isCaptureSharingEnabled()
  }

  // Enabled when sharing or user captures are available
  val isCapturesEnabled: (Resources) -> Boolean = {
    DataLayer.getCaptureServiceFactory().isCaptureSharingEnabled()
      || DataLayer.getCaptureServiceFactory().configuration.enableUserCaptures
  }

  val isResetEnabled: (Resources) -> Boolean = { resources ->
    resources.getBoolean(R.bool.enable_configurator_reset)
  }

  /**
   * Because && short-circuits, the available modes are read from preferences only when the
   * resource flag is true; a true resource alone is not enough if VIEWER mode is missing.
   */
  fun isSwitchEnabled(context: Context): (Resources) -> Boolean = { resources ->
    resources.getBoolean(R.bool.enable_configurator_switch)
      && AppPreferences.getAvailableModes(context)
      .contains(Mode3d.VIEWER)
  }

  val isWebLinkIn3dEnabled: (Resources) -> Boolean = {
    DataLayer.getCaptureServiceFactory().configuration.displayWebLinkIn3d
  }

  /**
   * The clicked View is ignored; every click records handler.buttonInput with the shared
   * InputTracker.
   */
  fun createButtonClickListener(handler: ResetHandler): View.OnClickListener =
    View.OnClickListener {
      InputTracker.getInstance().track(handler.buttonInput)
    }

  fun resetContainersAnimated(
    animator: Animator,
    container: TalrerelButtonContainer,
    mode3d: Mode3d,
    onEnd: Runnable
  ) {
    val callback: () -> Unit = { onEnd.run() }
    // callback is explicitly typed as () -> Unit, so this call resolves to the lambda overload
    // instead of recursing into this Runnable overload.
    resetContainersAnimated(animator, container, mode3d, callback)
  }

  /**
   * Only attaches a listener; the caller must still start the animator, and the reset happens only
   * once it ends.
   */
  fun resetContainersAnimated(
    animator: Animator,
    container: TalrerelButtonContainer,
    mode3d: Mode3d,
    onEnd: () -> Unit
  ) {
    animator.addListener(object : AnimatorListenerAdapter() {
      // Android also calls onAnimationEnd after a cancel, so a cancelled animation still resets
      // the container.
      override fun onAnimationEnd(animation: Animator) {
        resetContainer(container, mode3d)
        // onEnd runs after resetContainer, so the callback sees the container already reset for
        // mode3d.
        onEnd()
      }
    })
  }

  // Resets the container, then runs every resetter
  fun createContainerResetter(
    container: TalrerelButtonContainer,
    visible: Boolean,
    resetters: Array<Reseter>
  ): () -> Unit = {
    resetContainerVisibility(container, visible)
    for (resetter in resetters) {
      // Resetters run in array order after the visibility change; an empty array only sets
      // visibility.
      resetter.reset()
    }
  }

  /** The buttons of the 3D view, each doing one [VisualizationAction]. */
  enum class Buttons(val action: VisualizationAction) {
    /**
     * Not every VisualizationAction has a button here, and some names differ: PROJECT maps to
     * PROJECT_CREATE_ROOM and CATALOG maps to ADD_FURNITURE.
     */
    EXIT(VisualizationAction.EXIT),
    HELP(VisualizationAction.HELP),
    PROJECT(VisualizationAction.PROJECT_CREATE_ROOM),
    CART(VisualizationAction.CART),
    DATASHEET(VisualizationAction.DATASHEET),
    PHOTO(VisualizationAction.PHOTO),
    THEMES(VisualizationAction.THEMES),
    REPLACE(VisualizationAction.REPLACE_FURNITURE),
    DRAWING_UNDO(VisualizationAction.DRAWING_UNDO),
    DRAWING_REDO(VisualizationAction.DRAWING_REDO),
    DRAWING_CLEAR(VisualizationAction.DRAWING_CLEAR),
    DRAWING_VALIDATE(VisualizationAction.DRAWING_VALIDATE),
    BOOKMARKS(VisualizationAction.BOOKMARKS),
    NEXT(VisualizationAction.NEXT_PRODUCT),
    PREVIOUS(VisualizationAction.PREVIOUS_PRODUCT),
    CATALOG(VisualizationAction.ADD_FURNITURE),
    DIRECT_SEND(VisualizationAction.DIRECT_SEND),
    SWITCH_AR(VisualizationAction.SWITCH_AR),
    SWITCH_360(VisualizationAction.SWITCH_360),
    WEB(VisualizationAction.WEB),
    RESET_AR(VisualizationAction.RESET_AR),
  }

  /** What a button of the 3D view does; the step-by-step help tells each one's use. */
  enum class VisualizationAction {
    EXIT,
    HELP,
    MENU_GENERAL,
    MENU_CONFIGURATOR,
    MENU_END_ACTIONS,
    MULTI_SELECTION,
    REPLACE_FURNITURE,
    REMOVE_FURNITURE,
    NEXT_PRODUCT,
    PREVIOUS_PRODUCT,
    ADD_FURNITURE,
    WEB,
    CAPTURE_EDIT,
    PRICE_TOGGLE,
    BOOKMARKS,
    DATASHEET,
    DIRECT_SEND,
    PHOTO,
    CART,
    RESET,
    RESET_AR,
    THEMES,
    PROJECT_CREATE_ROOM,
    PROJECT_CREATE_CAPTURE,
    PROJECT_SAVE,
    PROJECT_EDIT,
    CAMERA_MODES,
    CAMERA_MODES_OPENED,
    WHITEPAGE_CANCEL,
    WHITEPAGE_OPEN_CAMERA,
    WHITEPAGE_TAKE_PHOTO,
    DRAWING_REDO,
    DRAWING_UNDO,
    DRAWING_CLEAR,
    DRAWING_VALIDATE,
    EXPOSURE_CORRECTION_APPLY,
    EXPOSURE_CORRECTION_VALIDATE,
    EXPOSURE_CORRECTION_RESET,
    EXPOSURE_CORRECTION_CANCEL,
    ERASER_CORRECTION_APPLY,
    ERASER_CORRECTION_VALIDATE,
    ERASER_CORRECTION_RESET,
    ERASER_CORRECTION_CANCEL,
    VERTICALITY_VALIDATE,
    LINE_EDITOR_VALIDATE_RESULT,
    LINE_EDITOR_CLEAR,
    SWITCH_360,
    SWITCH_AR,
    POII,
    POIC,
  }
}
