/*
 * Routes app events (a furniture load, AR tracking input, a white page editor result) into the
 * configurator's state by choosing which user context or tutorial state to switch to. Every public
 * entry point first checks that the configurator is active and returns early if not, so calls made
 * while it is inactive change nothing. State is read fresh through configuratorState on each
 * access, and all changes go through changeUserContext and changeUserTutorial, which hand them to
 * that state object.
 */
package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.app.wiring.ControllerApp as ErrorReporter
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.states.ConfiguratorState
import com.talrerel.osmose.core.controller.utils.TaskHandler
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.callbacks.ARStatesInterface

/**
 * Describes user's current situation regarding the app.
 * Allows any part of the app to adapt its behavior to user's specificity.
 */
internal class UserContext {

    val taskHandler = TaskHandler()

    enum class UserContextState {
        IDLE,
        AR_TRAKING,
        AR_NEEDS_FURNIURE,
        AR_INITIALIZING,
        AR_SEARCHING,
        WHITE_PAGE_EDITION_STEP1,
        WHITE_PAGE_EDITION_STEP2,
        WHITE_PAGE_CAMERA
    }

    enum class UserTutorialState {
        IDLE,
        FIRST_LOAD_FINISHED,
        WAITING_FOR_FIRST_LOAD
    }

    companion object {
        /**
         * Computed on every read and never cached, so each use below sees the configurator's
         * current state, including changes made earlier in the same method.
         */
        @JvmStatic
        val configuratorState: ConfiguratorState
            get() = Controller.configurator().state()

        /**
         * If any 3d tutorial was presented to user,
         * its state has to be changed back after first load finished.
         */
        @JvmStatic
        fun closeUserTutorial(): Boolean {
            // Returns true only when it actually moved the tutorial from FIRST_LOAD_FINISHED to
            // IDLE; it returns false when the configurator is inactive or the tutorial is in any
            // other state.
            if (!Controller.configurator().isActive()) {
                return false
            }
            return when (configuratorState.tutorialState) {
                UserTutorialState.FIRST_LOAD_FINISHED -> {
                    changeUserTutorial(UserTutorialState.IDLE, false)
                    true
                }
                else -> false
            }
        }

        /**
         * Called when a furniture has been loaded.
         */
        @JvmStatic
        fun onFurnitureLoaded() {
            if (!Controller.configurator().isActive()) return
            // Runs before the tutorial check and does not force a refresh.
            updateARState(false)

            if (configuratorState.tutorialState == UserTutorialState.WAITING_FOR_FIRST_LOAD) {
                // Example: with WAITING_FOR_FIRST_LOAD and the NEEDS_3D_TUTORIAL feature, the
                // tutorial becomes FIRST_LOAD_FINISHED and waits for closeUserTutorial to reset
                // it; without the feature it goes straight to IDLE.
                if (Controller.errorReporter().hasFeature(ErrorReporter.DeviceFeature.NEEDS_3D_TUTORIAL)) {
                    changeUserTutorial(UserTutorialState.FIRST_LOAD_FINISHED, false)
                } else {
                    changeUserTutorial(UserTutorialState.IDLE, false)
                }
            }
        }

        @JvmStatic
        fun onARInput(arEvent: ARStatesInterface.TrackingState, trueIfForceRefresh: Boolean) {
            if (!Controller.configurator().isActive()) return
            // The event is recorded first so that updateARState reads the new trackingState.
            configuratorState.onARInput(arEvent)
            updateARState(trueIfForceRefresh)
        }

        private fun updateARState(trueIfForceRefresh: Boolean) {
            // When the camera is not used, the user context is left unchanged.
            if (configuratorState.settings.useCamera()) {
                // Missing furniture takes priority over tracking. With no basic configurations and
                // multi-furniture enabled, the context becomes AR_NEEDS_FURNIURE even while
                // tracking is TRACKING.
                if (!hasFurniture() && DataLayer.CaptureServiceFactory.appConfiguration().enableMultimeuble) {
                    changeUserContext(UserContextState.AR_NEEDS_FURNIURE, trueIfForceRefresh)
                } else when (configuratorState.trackingState) {
                    ARStatesInterface.TrackingState.SEARCHING -> {
                        changeUserContext(UserContextState.AR_SEARCHING, trueIfForceRefresh)
                    }
                    ARStatesInterface.TrackingState.INITIALIZING -> {
                        changeUserContext(UserContextState.AR_INITIALIZING, trueIfForceRefresh)
                    }
                    ARStatesInterface.TrackingState.TRACKING -> {
                        changeUserContext(UserContextState.AR_TRAKING, trueIfForceRefresh)
                    }
                    else -> {
                        // Any other tracking value is reported as an error, and the context is not
                        // changed.
                        Controller.errorReporter().reportError(ErrorConverter.fromThrowable(
                                IllegalStateException("Unknown AR state received")
                        ).error)
                    }
                }
            }
        }

        @JvmStatic
        fun onWhitePageEditorResult() {
            if (!Controller.configurator().isActive()) return
            // Step 2 is reached only from step 1; a result that arrives in any other context is
            // ignored.
            if (configuratorState.contextState == UserContextState.WHITE_PAGE_EDITION_STEP1) {
                changeUserContext(UserContextState.WHITE_PAGE_EDITION_STEP2, false)
            }
        }

        @JvmStatic
        fun changeUserContext(newContext: UserContextState, forceRefresh: Boolean) {
            if (!Controller.configurator().isActive()) return
            configuratorState.changeUserContext(newContext, forceRefresh)
        }

        @JvmStatic
        fun changeUserTutorial(newTutorial: UserTutorialState, forceRefresh: Boolean) {
            if (!Controller.configurator().isActive()) return
            configuratorState.changeUserTutorial(newTutorial, forceRefresh)
        }

        private fun hasFurniture(): Boolean {
            // There is furniture once the repository holds at least one basic configuration.
            return !configuratorState.data.repository.basicConfigurations().isEmpty()
        }
    }


}
