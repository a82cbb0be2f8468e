/*
 * Links an Android activity's lifecycle to the configurator's AR state controller and shows or
 * hides dialogs for it. bind subscribes a serialized queue of closures on the main thread,
 * registers this controller with BoundCallbackDelegate and seeds the opening state from the
 * launching intent. onStart, onPause, onResume, onStop and unbind each forward to the matching
 * arStateController call, and onStart and onStop also rebuild and tear down the dialog overlay.
 * Instance-state saving and restoring move ConfiguratorStateKey entries between a Bundle, the
 * intent's extras and a map, using each key's enum name. displayDialog and hideDialog check
 * readiness and then push their work onto the queue, so dialog transactions run in the order they
 * were asked for.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.common.base.Optional
import com.google.common.collect.Maps
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.dialog.BaseDialogFragment
import com.talrerel.osmose.android.activities.dialog.ConfirmDialogFragment as ConfirmationDialog
import com.talrerel.osmose.android.activities.dialog.NoCancelDialogFragment as InformationDialog
import com.talrerel.osmose.android.activities.dialog.WaitingDialog
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationDialog
import com.talrerel.osmose.android.interfaces.controllers.AppConfiguratorController
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.platform.BoundCallbackDelegate
import com.talrerel.osmose.core.controller.states.ConfiguratorState.ConfiguratorStateKey
import com.talrerel.osmose.core.controller.controllers.configurator.managers.Dialogs.DialogType
import com.talrerel.osmose.core.controller.error.ErrorConverter.TalrerelError
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.utils.BaseUtils
import com.talrerel.osmose.core.utils.functions.Action0
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.io.Serializable

/**
 * The public dialog methods throw IllegalStateException until isReady holds, so bind must run
 * before any of them.
 */
class AppConfiguratorControllerImpl(instanceKey: ControllerInstanceKey) :
    BaseControllerImpl(instanceKey), AppConfiguratorController {

    /**
     * Holds the ORDERED_EVENTS subscription under its key so that unbind can end it with
     * cancelAll.
     */
    private val subscriptions = SubscriptionHelper()
    // Dialog events, run one after the other on the main thread
    private val orderedEvents: Subject<() -> Unit> = PublishSubject.create<() -> Unit>().toSerialized()
    /**
     * Shared by display, hide and checkbox logic: its overlayHolder keeps the overlay container
     * and checkbox, and its ready flag gates whether displayDialog shows anything.
     */
    private val dialogs = VisualizationDialog()

    override fun bind(activity: BaseActivity) {
        super.bind(activity)
        // A PublishSubject keeps no history, so closures pushed before this subscription exists
        // are lost. observeOn moves each closure to the main thread, where fragment transactions
        // and view posts are made.
        subscriptions.setSubscription("ORDERED_EVENTS") {
            orderedEvents
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it.invoke() }
        }
        // Set only after the event queue is subscribed, so queued dialog work has a consumer by
        // the time callers can pass the readiness check.
        ready = true
        // Registers this controller as the bound activity for scannerLifecycle; unbind clears that
        // slot only if it still points here.
        BoundCallbackDelegate.apply {
            bindActivity(
                scannerLifecycle(),
                Optional.of(this@AppConfiguratorControllerImpl)
            )
        }
        // Seeds the opening state with HAS_OPENING_ACTION plus every ConfiguratorStateKey the
        // launching intent carries as an extra.
        Controller.configurator.arStateController.initOpeningState(
            putIntentInOpeningState(
                baseActivity.intent, Maps.newHashMap()
            )
        )
    }

    override fun onStart() {
        super.onStart()
        // Each start clears the overlay and reattaches it to the activity's current overlay
        // container. If the activity has none, show is skipped, and an AR-help loading dialog
        // would then fail on its container!! access.
        dialogs.apply {
            overlayHolder.apply {
                clear()
                baseActivity.overlayContainer?.let {
                    container = it
                    show()
                }
            }
            // Re-enables dialog display; onStop sets it back to false, so dialogs queued while
            // stopped are silently skipped.
            ready = true
        }
        Controller.configurator.arStateController.start()
    }

    override fun onPause() {
        super.onPause()
        Controller.configurator.arStateController.pause()
    }

    override fun onRetrieveInstanceState(savedState: Bundle?) {
        super.onRetrieveInstanceState(savedState)
        // With no saved bundle this stays null, which reaches setOpeningState as Optional.absent.
        // Otherwise the block restores the intent extras first and then rebuilds the opening state
        // from bundle entries.
        val intentSavedState: MutableMap<Enum<*>, Serializable>? = savedState?.let {
            // Reads the whole map stored by onSaveInstanceState under the same literal key.
            val openingState: Map<Enum<*>, Serializable> =
                it.getSerializable(
                    "ConfiguratorControllerIntentSavingKey"
                ) as Map<Enum<*>, Serializable>
            // Copies each ConfiguratorStateKey entry of the saved map back onto the activity's
            // intent as an extra named after the key.
            putOpeningStateInIntent(openingState, baseActivity.intent)
            val newState: MutableMap<Enum<*>, Serializable> = Maps.newHashMap()
            // Only names of ConfiguratorStateKey constants are read back. Entries saved under
            // other enum names stay in the bundle but are left out of the new map.
            for (key in ConfiguratorStateKey.values()) {
                val name = key.name
                if (it.containsKey(name)) {
                    val data = it.getSerializable(name)
                    newState[key] = data
                }
            }
            newState
        }
        Controller.configurator.arStateController.setOpeningState(
            Optional.fromNullable(
                intentSavedState
            )
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the configurator's state as one Serializable value. The cast throws
        // ClassCastException if that state is not Serializable.
        outState.putSerializable(
            "ConfiguratorControllerIntentSavingKey",
            Controller.configurator.state() as Serializable
        )
        val extrasMap = Maps.newHashMap<Enum<*>, Serializable>()
        Controller.configurator.arStateController.fillOpeningState(extrasMap)
        // Each entry is stored under its enum name. For example,
        // ConfiguratorStateKey.HAS_OPENING_ACTION goes to the bundle key "HAS_OPENING_ACTION",
        // which is how onRetrieveInstanceState finds it again.
        for ((key, value) in extrasMap) {
            outState.putSerializable(key.name, value)
        }
    }

    override fun onResume() {
        super.onResume()
        Controller.configurator.arStateController.apply {
            resume()
        }

    }

    override fun onStop() {
        // Dialog display is turned off before the AR controller stops and before super.onStop, the
        // reverse of the order onStart uses to set things up.
        dialogs.apply {
            ready = false
            overlayHolder.clear()
        }
        Controller.configurator.arStateController.apply {
            stop()
        }
        super.onStop()
    }

    override fun unbind() {
        // Released first, while the activity is still bound, and only then is the delegate slot
        // cleared and the queue cancelled.
        Controller.configurator.arStateController.apply {
            release()
        }
        with(BoundCallbackDelegate) {
            // Comparing with the currently bound controller keeps a newer controller, bound in the
            // meantime, from being cleared by this one.
            if (BaseUtils.areEqual(
                    boundActivity(scannerLifecycle()).orNull(),
                    this@AppConfiguratorControllerImpl
                )
            ) {
                bindActivity(scannerLifecycle(), Optional.absent())
            }
            // After this, closures pushed to orderedEvents are never run, so dialog requests made
            // later have no effect.
            subscriptions.cancelAll()
            super.unbind()
        }
    }

    /**
     * Needs both this controller's own readiness and the configurator's; if either is false, the
     * dialog methods throw and exit and onError do nothing.
     */
    override fun isReady(): Boolean =
        super.isReady() && Controller.configurator.isReady

    override fun onNewIntent(intent: Intent) {
        Controller.configurator.arStateController.apply {
            // A fresh map is built from the new intent, in the same way bind builds one from the
            // launching intent.
            onNewIntent(
                putIntentInOpeningState(intent, Maps.newHashMap())
            )
        }
    }

    /**
     * Only the readiness check runs on the caller's thread; everything else is queued and runs
     * later on the main thread. If dialogs.ready is false at that point, nothing is shown and
     * onCancel is never attached.
     */
    fun displayDialog(dialogType: DialogType, onCancel: Optional<Action0>) {
        check(isReady()) { "The controller is not ready" }
        fun displayDialogOnAllowingStateLoss() {
            val activity = baseActivity
            val fragmentManager = baseActivity.supportFragmentManager
            dialogs.apply {
                if (ready) {
                    // The resolved type, not the requested one, picks the branch below and the
                    // fragment tag, so hideDialog must resolve the same way to find the dialog.
                    val targetDialogType = VisualizationDialog.resolveDialogType(activity, dialogType)
                    when (targetDialogType) {
                        DialogType.LOADING_WITH_AR_HELP -> {
                            // The AR-help loading screen is an overlay inside the container, not a
                            // dialog fragment, so it gets no tag, cancel listener or destructive
                            // flag.
                            overlayHolder.container!!
                                .post(VisualizationDialog.OverlayLoadingRunnable(this, activity))
                        }
                        else -> {
                            val dialog: BaseDialogFragment
                            // Defaults: not destructive and auto-dismiss on. Confirmation and
                            // information dialogs set the flag, and waiting dialogs turn
                            // auto-dismiss off.
                            var isDestructive = false
                            var autoDismiss = true
                            // Any other resolved type throws IllegalArgumentException inside the
                            // queued closure on the main thread, not to the caller of
                            // displayDialog.
                            when (targetDialogType) {
                                DialogType.PROJECT_NEEDS_CREATION -> {
                                    dialog = ConfirmationDialog.newInstanceWithNegative(
                                        false,
                                        activity.getString(R.string.project_not_saved),
                                        activity.getString(R.string.project_needs_creation),
                                        activity.getString(R.string.create),
                                        activity.getString(R.string.close)
                                    )
                                    dialog.setClickListener(
                                        VisualizationDialog.SaveProjectDialogClickListener(
                                            activity
                                        )
                                    )
                                    isDestructive = true
                                }
                                DialogType.PROJECT_NEEDS_SAVING -> {
                                    dialog = ConfirmationDialog.newInstanceWithNegative(
                                        false,
                                        activity.getString(R.string.project_not_saved),
                                        activity.getString(R.string.project_needs_saving),
                                        activity.getString(R.string.save),
                                        activity.getString(R.string.close)
                                    )
                                    dialog.setClickListener(
                                        VisualizationDialog.SaveProjectChangesDialogClickListener(
                                            activity
                                        )
                                    )
                                    isDestructive = true
                                }
                                DialogType.PROJECT_SAVED -> {
                                    dialog = InformationDialog.newInstance(
                                        activity.getString(R.string.project_saved),
                                        activity.getString(R.string.project_saved_long),
                                        activity.getString(android.R.string.ok)
                                    )
                                    dialog.setClickListener(
                                        VisualizationDialog.ProjectSavedDialogClickListener
                                    )
                                    isDestructive = true
                                }
                                DialogType.PROCESSING -> {
                                    // The waiting dialogs from here to WHITE_PAGE_PHOTO set
                                    // autoDismiss to false, so the caller's onCancel is passed on
                                    // unwrapped.
                                    dialog = WaitingDialog.newInstance(
                                        activity.getString(R.string.processing),
                                        activity.getString(R.string.please_wait)
                                    )
                                    autoDismiss = false
                                }
                                DialogType.PROCESSING_CANCELABLE -> {
                                    dialog = WaitingDialog.newCancelableInstance(
                                        activity.getString(R.string.processing),
                                        activity.getString(R.string.please_wait)
                                    )
                                    autoDismiss = false
                                }
                                DialogType.SAVING -> {
                                    dialog = WaitingDialog.newInstance(
                                        activity.getString(R.string.saving),
                                        activity.getString(R.string.please_wait)
                                    )
                                    autoDismiss = false
                                }
                                DialogType.LOADING -> {
                                    dialog = WaitingDialog.newInstance(
                                        activity.getString(R.string.loading),
                                        activity.getString(R.string.please_wait)
                                    )
                                    autoDismiss = false
                                }
                                DialogType.CAPTURE -> {
                                    dialog = WaitingDialog.newInstance(
                                        activity.getString(R.string.room_capture_in_progress),
                                        activity.getString(R.string.please_wait)
                                    )
                                    autoDismiss = false
                                }
                                DialogType.SCREENSHOT -> {
                                    dialog = WaitingDialog.newInstance(
                                        activity.getString(R.string.saving_picture),
                                        activity.getString(R.string.please_wait)
                                    )
                                    autoDismiss = false
                                }
                                DialogType.WHITE_PAGE_PHOTO -> {
                                    dialog = WaitingDialog.newInstance(
                                        activity.getString(R.string.saving_picture),
                                        activity.getString(R.string.please_wait)
                                    )
                                    autoDismiss = false
                                }
                                DialogType.PRICE_DETAILS -> {
                                    // Unlike the other information dialogs, the price details
                                    // dialog gets no click listener.
                                    dialog = InformationDialog.newInstance(
                                        activity.getString(R.string.prices),
                                        activity.getString(R.string.price_details_popup),
                                        activity.getString(android.R.string.ok)
                                    )
                                    isDestructive = true
                                }
                                DialogType.MAXIMUM_CONFIG_REACHED -> {
                                    dialog = InformationDialog.newInstance(
                                        activity.getString(R.string.limit_reached),
                                        activity.getString(R.string.limit_reached_message),
                                        activity.getString(android.R.string.ok)
                                    )
                                    dialog.setClickListener(
                                        VisualizationDialog.MaxConfigDialogClickListener
                                    )
                                    isDestructive = true
                                }
                                else -> throw IllegalArgumentException(
                                    "Unsupported dialog type : $targetDialogType"
                                )
                            }

                            with(dialog) {
                                this.isDestructive = isDestructive
                                var finalOnCancel = onCancel

                                // With auto-dismiss on, a cancel listener is always set, even when
                                // onCancel is absent, because the wrapper itself is present. With
                                // auto-dismiss off and no onCancel, no cancel listener is set at
                                // all.
                                if (autoDismiss) {
                                    finalOnCancel = Optional.of<Action0>(
                                        VisualizationDialog.DialogActionOnDismiss(
                                            finalOnCancel
                                        )
                                    )
                                }
                                if (finalOnCancel.isPresent) {
                                    setCancelListener(VisualizationDialog.DialogCancelListener(finalOnCancel))
                                }
                                // Showing under the resolved type's tag lets hideDialog find this
                                // fragment again with findFragmentByTag.
                                val tag = VisualizationDialog.tagFor(targetDialogType)
                                show(fragmentManager, tag)
                                // Runs the show transaction at once, so a hideDialog closure
                                // queued right after can already find the fragment by its tag.
                                fragmentManager.executePendingTransactions()
                            }
                        }
                    }
                }
            }
        }
        orderedEvents.onNext {
            displayDialogOnAllowingStateLoss()
        }
    }

    /**
     * Unlike displayDialog, the queued work here ignores dialogs.ready, so hiding still runs
     * between onStop and the next onStart.
     */
    fun hideDialog(dialogType: DialogType) {
        check(isReady()) { "The controller is not ready" }
        orderedEvents.onNext {
            val activity = baseActivity
            dialogs.apply {
                val targetDialogType = VisualizationDialog.resolveDialogType(activity, dialogType)
                if (targetDialogType == DialogType.LOADING_WITH_AR_HELP) {
                    val layout = overlayHolder.container

                    // If the overlay has no container or the AR loading image is not in it,
                    // nothing is posted and the overlay is left as it is.
                    layout?.findViewById<View>(R.id.fragment_visualization_help_ar_loadingimage)
                        ?.let { view ->
                            view.post(VisualizationDialog.OverlayHelpImageRunnable(layout, view))
                        }
                } else {
                    val dialog = activity.supportFragmentManager.findFragmentByTag(
                        VisualizationDialog.tagFor(targetDialogType)
                    ) as BaseDialogFragment?
                    dialog?.let {
                        // A resumed dialog is dismissed normally. Otherwise the dismiss must allow
                        // state loss, since committing a fragment transaction after the state is
                        // saved throws IllegalStateException.
                        if (it.isResumed) {
                            it.dismiss()
                        } else {
                            it.dismissAllowingStateLoss()
                        }
                    }
                }
            }
        }

    }

    /**
     * Runs on the caller's thread, not through the queue. It returns false only when a checkbox
     * exists and is unchecked, after posting the checkbox runnable; with no checkbox or a checked
     * one it returns true.
     */
    fun shouldCloseARLoadingOnFinish(): Boolean {
        check(isReady()) { "The controller is not ready" }
        dialogs.apply {
            val checkBox = overlayHolder.checkBox
            checkBox?.run {
                if (!isChecked) {
                    overlayHolder.container!!.post(VisualizationDialog.OverlayCheckboxRunnable(this@apply))
                    // This return leaves shouldCloseARLoadingOnFinish itself, since run and apply
                    // are inline.
                    return false
                }
            }
        }
        return true
    }

    /** Leaves the 3D screen (Back and the EXIT button, once its parts allow the closing). */
    override fun exit() {
        // When the controller is not ready, exit does nothing, so the activity stays open.
        if (isReady()) baseActivity.finish()
    }

    fun onError(error: TalrerelError) {
        // Errors that arrive while the controller is not ready are dropped, not passed to the
        // activity.
        if (isReady()) baseActivity.onError(error)
    }

    companion object {

        /**
         * For example, an intent with an action and no matching extras gives
         * {HAS_OPENING_ACTION=true}. An extra named HAS_OPENING_ACTION would overwrite that flag,
         * because the loop runs after the flag is set.
         */
        private fun putIntentInOpeningState(
            intent: Intent, map: MutableMap<Enum<*>, Serializable>
        ): Map<Enum<*>, Serializable> {
            map[ConfiguratorStateKey.HAS_OPENING_ACTION] = (intent.action != null)
            for (key in ConfiguratorStateKey.values()) {
                val name = key.name
                if (intent.hasExtra(name)) {
                    val data = intent.getSerializableExtra(name)
                    map[key] = data
                }
            }
            return map
        }

        /**
         * Reverse of putIntentInOpeningState: each ConfiguratorStateKey in the map becomes an
         * extra under its enum name, HAS_OPENING_ACTION included, so the next conversion of this
         * intent reads that stored value instead of the computed flag.
         */
        private fun putOpeningStateInIntent(
            openingState: Map<Enum<*>, Serializable>, intent: Intent
        ) {
            for (key in ConfiguratorStateKey.values()) {
                if (openingState.containsKey(key)) {
                    intent.putExtra(key.name, openingState[key])
                }
            }
        }
    }

}
