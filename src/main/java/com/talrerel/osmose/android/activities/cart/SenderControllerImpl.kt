/*
 * Runs the steps of sending a cart (email prompt, password check, phone-and-store form, mail
 * intent, web form or quote generation) on Android. Each send is driven by a CartProcessManager
 * chosen by a ProcessManagers key, CART or DIRECT_SEND. processStep turns the manager's current
 * step into a dialog, an activity launch or a quote request. The dialog callbacks store their
 * input on that same manager and ask it for the next step, so control passes back and forth
 * between processStep and the listener methods until END or a cancel. Dialogs are found again by
 * tag and rewired in onStart, and manager state is saved in a separate bundle for each key. A
 * pending "empty the cart" prompt is tracked through each manager's isPopupShown flag.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.google.common.base.Optional
import com.google.common.base.Strings
import com.google.common.collect.Maps
import com.talrerel.osmose.android.activities.SettingsActivity
import com.talrerel.osmose.android.activities.WebViewFormActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.dialog.BaseDialogFragment
import com.talrerel.osmose.android.activities.dialog.ConfirmDialogFragment
import com.talrerel.osmose.android.activities.dialog.EmailDialogFragment
import com.talrerel.osmose.android.activities.dialog.NoCancelDialogFragment
import com.talrerel.osmose.android.activities.dialog.PasswordDialogFragment
import com.talrerel.osmose.android.activities.fragments.dialog.PhoneAndStoreDialogFragment
import com.talrerel.osmose.android.activities.dialog.ProcessingDialogFragment
import com.talrerel.osmose.android.api.ApiCalls
import com.talrerel.osmose.android.home.sender.CartProcessManager
import com.talrerel.osmose.android.home.sender.CartProcessManager.Step
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.interfaces.controllers.SenderController
import com.talrerel.osmose.android.interfaces.controllers.SettingsController
import com.talrerel.osmose.android.interfaces.dialogs.OnEmailValidatedListener
import com.talrerel.osmose.android.interfaces.dialogs.OnPasswordDialogEventListener
import com.talrerel.osmose.android.interfaces.dialogs.OnPhoneAndStoreValidatedListener
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.android.util.DisplayNames
import com.talrerel.osmose.android.util.TalrerelFileProvider
import com.talrerel.osmose.android.util.NetworkUtils
import com.talrerel.osmose.android.util.ResourceUtils
import com.talrerel.osmose.android.util.SenderHelper
import com.talrerel.osmose.android.util.ShareHelper
import com.talrerel.osmose.core.controller.controllers.mail.MailGenerator
import com.talrerel.osmose.core.controller.controllers.mail.MailGenerator.Configuration
import com.talrerel.osmose.core.controller.controllers.mail.MailGenerator.IntroMode
import com.talrerel.osmose.core.controller.controllers.mail.MailGenerator.PartMode
import com.talrerel.osmose.core.controller.controllers.mail.MailGenerator.SubjectMode
import com.talrerel.osmose.core.controller.controllers.projects.SenderVersion
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.app.wiring.Analytics
import com.talrerel.osmose.core.app.wiring.AnalyticsEvent
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.app.wiring.ControllerApp as ErrorReporter
import com.talrerel.osmose.core.database.DataManager
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.io.IOException

/**
 * Acts as the listener for every dialog it shows. Each callback receives the ProcessManagers key
 * the dialog was created with, which is how it finds the right manager.
 */
internal class SenderControllerImpl(
        instanceKey: BaseController.ControllerInstanceKey
) : BaseControllerImpl(instanceKey), ProcessingDialogFragment.ProcessingListener, SenderController, OnEmailValidatedListener, OnPasswordDialogEventListener, OnPhoneAndStoreValidatedListener {

    /**
     * Rx subscriptions keyed by SenderSubscription. All of them are cancelled in onStop, so a
     * quote generation or cart removal still running at that point does not reach the UI.
     */
    private val subscriptions = SubscriptionHelper()
    /**
     * Holds one CartProcessManager per ProcessManagers entry, which is two. The map is filled only
     * by initController, and manager() force-unwraps, so any step handled before initController
     * throws.
     */
    private val processManagers: MutableMap<SenderControllerImpl.ProcessManagers, CartProcessManager> = Maps.newHashMapWithExpectedSize(SenderControllerImpl.ProcessManagers.values().size)
    /**
     * The items of the most recent start call. The CONNECTOR, SEND_TO_WEBVIEW, quote and mail
     * paths read it with !!, so a start method must have run before any of those steps.
     */
    private var currentData: List<ProjectRecapView>? = null

    /**
     * The isEmpty guard makes a repeated call keep the existing managers, their state and their
     * listeners. initialized is set either way.
     */
    override fun initController(openingMode: BaseFragment.FragmentMode) {
        fragmentOpeningMode = openingMode
        if (processManagers.isEmpty()) {
            for (managerKey in SenderControllerImpl.ProcessManagers.values()) {
                processManagers.put(managerKey, CartProcessManager(instanceKey))
                // Only the negative button cancels the process. Other buttons leave the manager
                // alone here and are handled through the dialog-specific listener interfaces.
                processDialogListeners.put(managerKey, DialogInterface.OnClickListener { _: DialogInterface, which: Int ->
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        stopProcessing(managerKey)
                    }
                })
                // Dismissing with back or an outside touch cancels the process the same way the
                // negative button does.
                processDialogCancelListeners.put(managerKey, DialogInterface.OnCancelListener {
                    stopProcessing(managerKey)
                })
            }
        }
        initialized = true
    }

    /**
     * Dialog fragments outlive their listeners, because onStop clears them. Each tagged dialog is
     * therefore looked up again and rewired to this controller.
     */
    override fun onStart() {
        super.onStart()
        // An existing empty-cart prompt is only reattached. If there is none and some manager has
        // isPopupShown set (set by sendCartByMail for CART), a new prompt is shown.
        val deleteDialog = baseActivity.supportFragmentManager.findFragmentByTag(SenderControllerImpl.SenderDialogs.EMPTY_AFTER_MAIL.tag(this)) as ConfirmDialogFragment?
        if (deleteDialog != null) {
            deleteDialog.setClickListener(this.deleteAllListener)
            deleteDialog.setCancelListener(deleteAllCancelListener)
        } else if (isCartEmptyingPending) {
            val dialog: ConfirmDialogFragment = ConfirmDialogFragment.newInstance(
                    true,
                    getString(R.string.cart_empty_action),
                    getString(R.string.cart_empty_action_proactive_message),
                    getString(R.string.cart_empty_action_positive)
            )!!
            dialog.setClickListener(deleteAllListener)
            dialog.setCancelListener(deleteAllCancelListener)
            dialog.show(baseActivity.supportFragmentManager, SenderControllerImpl.SenderDialogs.EMPTY_AFTER_MAIL.tag(this))
        }
        // The account dialog has no process key. It only needs the listener that opens settings.
        val accountDialog = baseActivity.supportFragmentManager.findFragmentByTag(SenderControllerImpl.SenderDialogs.CONNECTOR_INFO.tag(this)) as? ConfirmDialogFragment
        accountDialog?.setClickListener(accountSettingsListener)
        val connectorProcessingDialog = baseActivity.supportFragmentManager.findFragmentByTag(SenderControllerImpl.SenderDialogs.CONNECTOR.tag(this)) as ProcessingDialogFragment?
        if (connectorProcessingDialog != null) {
            // The cast assumes the dialog was created with a ProcessManagers key, as processStep
            // does. This keeps cancel and negative-button handling bound to the manager that
            // opened it.
            initializeDialog(connectorProcessingDialog, connectorProcessingDialog.getDialogKey() as ProcessManagers)
            connectorProcessingDialog.setProcessingListener(this)
        }
        val emailDialog = baseActivity.supportFragmentManager.findFragmentByTag(SenderControllerImpl.SenderDialogs.EMAIL.tag(this)) as EmailDialogFragment?
        if (emailDialog != null) {
            initializeDialog(emailDialog, emailDialog.getDialogKey() as ProcessManagers)
            emailDialog.setEmailListener(this)
        }
        val passwordDialog = baseActivity.supportFragmentManager.findFragmentByTag(SenderControllerImpl.SenderDialogs.PASSWORD.tag(this)) as PasswordDialogFragment?
        if (passwordDialog != null) {
            initializeDialog(passwordDialog, passwordDialog.getDialogKey() as ProcessManagers)
            passwordDialog.setPasswordListener(this)
        }
        val formDialog = baseActivity.supportFragmentManager.findFragmentByTag(SenderControllerImpl.SenderDialogs.PHONE_AND_STORE.tag(this)) as PhoneAndStoreDialogFragment?
        if (formDialog != null) {
            initializeDialog(formDialog, formDialog.getDialogKey() as ProcessManagers)
            formDialog.setListener(this)
        }
    }

    /**
     * Keys match onSaveInstanceState, e.g. "SenderManager-CART" passed through
     * convertSavedStateTag. The loop runs over the map built by initController, so nothing is
     * restored if the map is still empty. A manager with no saved bundle keeps its current state.
     */
    override fun onRetrieveInstanceState(savedState: Bundle?) {
        super.onRetrieveInstanceState(savedState)
        if (savedState != null) {
            for ((managerKey, manager) in processManagers) {
                // Each manager restores from its own bundle that onSaveInstanceState filled for it.
                val managerState = savedState.getBundle(convertSavedStateTag("SenderManager-" + managerKey.name))
                if (managerState != null) {
                    manager.restoreState(managerState)
                }
            }
        }
    }

    /**
     * True as soon as any manager has the flag. Here only sendCartByMail sets it, and only when
     * the key's emptyCartOptionOnMailReturn is true.
     */
    private val isCartEmptyingPending: Boolean
        get() {
            for (manager: CartProcessManager? in processManagers.values) {
                if (manager!!.isPopupShown) {
                    return true
                }
            }
            return false
        }

    /**
     * Clears the flag on every manager, not just the one that raised it, so a single answer
     * settles the prompt for both.
     */
    private fun clearCartEmptyingPending() {
        for (manager: CartProcessManager? in processManagers.values) {
            manager!!.isPopupShown = false
        }
    }

    /**
     * Repeats onStart's check without reattaching listeners. This shows the prompt when the flag
     * became true after onStart ran and no dialog with that tag exists yet.
     */
    override fun onResume() {
        super.onResume()
        val deleteDialog = baseActivity.supportFragmentManager.findFragmentByTag(SenderControllerImpl.SenderDialogs.EMPTY_AFTER_MAIL.tag(this)) as ConfirmDialogFragment?
        if (deleteDialog == null && isCartEmptyingPending) {
            val dialog: ConfirmDialogFragment = ConfirmDialogFragment.newInstance(
                    true,
                    getString(R.string.cart_empty_action),
                    getString(R.string.cart_empty_action_proactive_message),
                    getString(R.string.cart_empty_action_positive)
            )!!
            dialog.setClickListener(deleteAllListener)
            dialog.setCancelListener(deleteAllCancelListener)
            dialog.show(baseActivity.supportFragmentManager, SenderControllerImpl.SenderDialogs.EMPTY_AFTER_MAIL.tag(this))
        }
    }

    /**
     * Subscriptions are cancelled before listeners are detached, so no callback runs against
     * dialogs whose listeners are gone. Listeners are cleared on every tagged fragment so retained
     * dialogs stop referencing this controller until onStart rewires them.
     */
    override fun onStop() {
        subscriptions.cancelAll()
        for (dialog: SenderControllerImpl.SenderDialogs? in SenderControllerImpl.SenderDialogs.values()) {
            val fragment = baseActivity.supportFragmentManager.findFragmentByTag(dialog!!.tag(this)) as BaseDialogFragment?
            if (fragment != null) {
                fragment.clearListeners()
            }
        }
        super.onStop()
    }

    /**
     * Writes one nested bundle per manager under a key derived from its enum name;
     * onRetrieveInstanceState reads the same keys back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        for ((managerKey, manager) in processManagers) {
            val managerState = Bundle()
            manager.saveState(managerState)
            outState.putBundle(convertSavedStateTag("SenderManager-" + managerKey.name), managerState)
        }
    }

    /**
     * The sender version comes from SenderHelper for the activity, not from the caller. start()
     * stores the callbacks and returns the first step to run.
     */
    override fun startCartSendProcess(items: List<ProjectRecapView>, onError: () -> Unit, onSuccess: () -> Unit) {
        currentData = items
        val step: CartProcessManager.Step = manager(SenderControllerImpl.ProcessManagers.CART)
                .start(SenderHelper.getSenderVersion(baseActivity), onError, onSuccess)
        processStep(step, SenderControllerImpl.ProcessManagers.CART)
    }

    /**
     * Uses a separate manager from the cart flow, so email, form result and quote id of a direct
     * send do not mix with a cart send's.
     */
    override fun startDirectSendProcess(items: List<ProjectRecapView>, senderVersion: SenderVersion, onError: () -> Unit, onSuccess: () -> Unit) {
        currentData = items
        val step: CartProcessManager.Step = manager(SenderControllerImpl.ProcessManagers.DIRECT_SEND)
                .start(senderVersion, onError, onSuccess)
        processStep(step, SenderControllerImpl.ProcessManagers.DIRECT_SEND)
    }

    /**
     * Throws if initController has not filled the map yet.
     */
    private fun manager(key: SenderControllerImpl.ProcessManagers): CartProcessManager {
        return processManagers.get(key)!!
    }

    /**
     * Central dispatcher for a step already produced by the manager. If the activity is not ready,
     * the method returns without showing anything, and the step is not replayed from here.
     */
    private fun processStep(step: CartProcessManager.Step, managerKey: SenderControllerImpl.ProcessManagers) {
        if (!baseActivity.isReady) {
            return
        }
        val processManager = manager(managerKey)
        when (step) {
            Step.CLIENT_EMAIL_POPUP -> {
                // The managerKey travels inside the dialog, so onEmailValidated can hand the
                // address to the right manager.
                val emailDialog = EmailDialogFragment.newInstance(
                        managerKey,
                        getString(R.string.send_selection),
                        getString(R.string.customer_email),
                        getString(R.string.send)
                )
                initializeDialog(emailDialog, managerKey)
                emailDialog.setEmailListener(this)
                emailDialog.show(
                        baseActivity.supportFragmentManager,
                        SenderControllerImpl.SenderDialogs.EMAIL.tag(this)
                )
            }
            Step.CONNECTOR -> {
                val ecolixLogin = AppPreferences.getString(baseActivity, "ECOLIX_LOGIN")
                val ecolixPassword = AppPreferences.getString(baseActivity, "ECOLIX_PASSWORD")
                val ecolixStoreCode = AppPreferences.getString(baseActivity, "ECOLIX_STORE_CODE")
                // Quote availability is checked first. If the items do not support it, control
                // falls through to the "not supported" info dialog below, whatever the stored
                // credentials are.
                val quoteSupported: Boolean = Controller.quotes().isEcolixQuoteAvailable(currentData!!)
                if (quoteSupported) {
                    // If any of the three credentials is empty, the account dialog is shown and no
                    // further step is requested. Its positive button opens the settings section
                    // for that account.
                    if (ecolixLogin.isEmpty() || ecolixPassword.isEmpty() || ecolixStoreCode.isEmpty()) {
                        val accountDialog = ConfirmDialogFragment.newInstance(
                                false,
                                getString(R.string.quote_account),
                                getString(R.string.quote_account_please_fill),
                                getString(R.string.settings)
                        )
                        accountDialog.setClickListener(accountSettingsListener)
                        accountDialog.show(
                                baseActivity.supportFragmentManager,
                                SenderControllerImpl.SenderDialogs.CONNECTOR_INFO.tag(this@SenderControllerImpl)
                        )
                        return
                    }
                    // With a network, a processing dialog is shown carrying Step.CONNECTOR's name.
                    // When the user confirms, onProcessRequested compares the name it receives
                    // against that value to start quote generation.
                    if (NetworkUtils.isNetworkAvailable(baseActivity)) {
                        val dialog = ProcessingDialogFragment.newInstance(
                                managerKey,
                                Step.CONNECTOR.toString(),
                                getString(R.string.quote_title),
                                getString(R.string.quote_connector_confirmation_message),
                                getString(R.string.generate),
                                getString(android.R.string.cancel),
                                getString(R.string.processing),
                                getString(R.string.close),
                                getString(R.string.quote_connector_open_result)
                        )
                        initializeDialog(dialog, managerKey)
                        dialog.setProcessingListener(this)
                        dialog.show(
                                baseActivity.supportFragmentManager,
                                SenderControllerImpl.SenderDialogs.CONNECTOR.tag(this)
                        )
                        return
                    }
                    // Without a network, only an information dialog is shown. The manager is
                    // neither advanced nor cancelled here.
                    val infoDialog = NoCancelDialogFragment.newInstance(
                            getString(R.string.quote_title),
                            getString(R.string.sender_connector_no_network_message),
                            getString(android.R.string.ok)
                    )
                    infoDialog.show(
                            baseActivity.supportFragmentManager,
                            SenderControllerImpl.SenderDialogs.CONNECTOR_INFO.tag(this)
                    )
                    return
                }
                val infoDialog = NoCancelDialogFragment.newInstance(
                        getString(R.string.quote_title),
                        getString(R.string.quote_not_supported),
                        getString(android.R.string.ok)
                )
                infoDialog.show(
                        baseActivity.supportFragmentManager,
                        SenderControllerImpl.SenderDialogs.CONNECTOR_INFO.tag(this)
                )
            }
            // With a quote id, an error carrying that id is reported only when canOpenUrl returns
            // false for the default result URL. Without an id, a plain generation error is
            // reported. No next step is requested in either case.
            Step.CONNECTOR_RESULT_URL -> {
                if (processManager.quoteId != null) {
                    if (!ShareHelper.canOpenUrl(baseActivity, getString(R.string.sender_connector_result_default_url))) {
                        baseActivity.onError(ErrorConverter.wrap(IOException(getString(R.string.quote_connector_generation_error)))
                                .withResult(processManager.quoteId)
                                .value)
                    }
                } else {
                    baseActivity.onError(ErrorConverter.wrap(IOException(getString(R.string.quote_connector_generation_error)))
                            .value)
                }
            }
            // Runs the onSuccess callback that was passed to start.
            Step.END -> processManager.runOnSuccess()
            Step.PASSWORD_POPUP -> {
                // The typed password is checked through checkPassword. Confirmation then arrives
                // through resultConfirmed, which advances the manager.
                val passwordDialog: PasswordDialogFragment = PasswordDialogFragment.newInstance(
                        getString(R.string.password_check_title),
                        getString(R.string.password).plus(getString(R.string.colon)),
                        getString(R.string.confirm),
                        managerKey
                )
                initializeDialog(passwordDialog, managerKey)
                passwordDialog.setPasswordListener(this)
                passwordDialog.show(
                        baseActivity.supportFragmentManager,
                        SenderControllerImpl.SenderDialogs.PASSWORD.tag(this)
                )
            }
            // The entered data comes back through onFormVerified, which stores it for the mail
            // configuration.
            Step.PHONE_AND_STORE_POPUP -> {
                val storeFormDialog = PhoneAndStoreDialogFragment
                        .newInstance(
                                managerKey,
                                getString(R.string.cart_phone_and_store_title),
                                getString(R.string.send)
                        )
                initializeDialog(storeFormDialog, managerKey)
                storeFormDialog.setListener(this)
                storeFormDialog.show(
                        baseActivity.supportFragmentManager,
                        SenderControllerImpl.SenderDialogs.PHONE_AND_STORE.tag(this)
                )
            }
            // Both mail steps share one builder. The recipient and form details differ only
            // through what the manager stored earlier.
            Step.SEND_MAIL_TO_CLIENT, Step.SEND_MAIL_TO_STORE -> sendCartByMail(managerKey)
            // With a network, the web form activity starts with parameters built from currentData,
            // and no further step is requested from here. Without one, an info dialog is shown
            // instead.
            Step.SEND_TO_WEBVIEW -> if (NetworkUtils.isNetworkAvailable(baseActivity)) {
                WebViewFormActivity.start(
                        baseActivity,
                        Controller.quotes().generateWebFormParameters(currentData!!)
                )
            } else {
                val infoDialog = NoCancelDialogFragment.newInstance(
                        getString(R.string.webview_form_title),
                        getString(R.string.sender_webview_no_network_message),
                        getString(android.R.string.ok)
                )
                infoDialog.show(
                        baseActivity.supportFragmentManager,
                        SenderControllerImpl.SenderDialogs.WEBVIEW_INFO.tag(this)
                )
            }
            else -> throw IllegalArgumentException("Process step noth handled")
        }
    }

    /**
     * Both maps hold an entry for every key once initController has run. This binds cancel and
     * negative-button handling of any process dialog to stopProcessing for that key.
     */
    private fun initializeDialog(dialog: BaseDialogFragment, key: SenderControllerImpl.ProcessManagers) {
        dialog.setCancelListener(processDialogCancelListeners.get(key))
        dialog.setClickListener(processDialogListeners.get(key))
    }

    /**
     * The pending empty-cart flag is cleared before the manager's cancel handling runs. This is so
     * a cancelled send never leaves the prompt pending.
     */
    private fun stopProcessing(managerKey: SenderControllerImpl.ProcessManagers) {
        clearCartEmptyingPending()
        manager(managerKey).runOnCancel()
    }

    /**
     * The error is shown inside the processing dialog if it is still attached. The process is then
     * cancelled and the converted error is also reported to the activity.
     */
    private fun onProcessingError(managerKey: SenderControllerImpl.ProcessManagers, throwable: Throwable) {
        val fragment = baseActivity.supportFragmentManager.findFragmentByTag(SenderControllerImpl.SenderDialogs.CONNECTOR.tag(this)) as ProcessingDialogFragment?
        if (fragment != null) {
            fragment.showError(getString(R.string.quote_connector_generation_error))
        }
        stopProcessing(managerKey)
        baseActivity.onError(ErrorConverter.convert(throwable).value)
    }

    /**
     * Called once the user acknowledges the quote result. The same manager is advanced and its
     * next step is dispatched.
     */
    override fun onResultConfirmed(key: Any) {
        val managerKey: SenderControllerImpl.ProcessManagers = key as SenderControllerImpl.ProcessManagers
        processStep(manager(managerKey).nextStep(), managerKey)
    }

    /**
     * Only a request carrying the CONNECTOR step name starts work; any other step name is ignored.
     */
    override fun onProcessRequested(key: Any, step: String?) {
        val managerKey: SenderControllerImpl.ProcessManagers = key as SenderControllerImpl.ProcessManagers
        val manager = manager(managerKey)
        if (step != null && step == Step.CONNECTOR.toString()) {
            // Once the quote is generated, the cart is emptied before the result is shown
            val quoteSending = ApiCalls.wrap(Controller.quotes()
                    .generateQuoteData(
                            currentData!!,
                            Optional.fromNullable<String>(AppPreferences.getString(baseActivity, "EXTERNAL_TOKEN_ID")),
                            AppPreferences.getString(baseActivity, "ECOLIX_LOGIN"),
                            AppPreferences.getString(baseActivity, "ECOLIX_PASSWORD"),
                            AppPreferences.getString(baseActivity, "ECOLIX_STORE_CODE")
                    ))
                    .map { quoteId: String? ->
                        manager.quoteId = quoteId
                        // The id is stored on the manager before the null check, so a null result
                        // leaves quoteId null and takes the error path through this exception.
                        if (quoteId == null)
                            throw NullPointerException("The quote id was not correctly generated.")
                        // Analytics is logged only for a non-null id, and before the cart is
                        // emptied. ignoreElements then drops the id, so the chain completes only
                        // after removeAll, and callbacks run on the main thread.
                        Analytics.log(AnalyticsEvent.EventType.SEND_QUOTE)
                        quoteId
                    }
                    .ignoreElements()
                    .andThen(DataManager.cart().removeAll())
                    .observeOn(AndroidSchedulers.mainThread())
            // Keying the subscription as CONNECTOR lets onProcessAborted and onStop cancel the
            // pending quote call.
            subscriptions.setSubscription(SenderControllerImpl.SenderSubscription.CONNECTOR) {
                quoteSending.subscribe({
                    // By this point the cart has already been removed, so the cart view is
                    // refreshed before the result is shown.
                    baseActivity.refreshContent(ErrorReporter.Refreshable.CART)
                    val connectorDialog = baseActivity.supportFragmentManager.findFragmentByTag(SenderControllerImpl.SenderDialogs.CONNECTOR.tag(this@SenderControllerImpl)) as ProcessingDialogFragment?
                    val quoteId = manager.quoteId
                    // The id is read back from the manager. If the processing dialog is no longer
                    // attached, the generated id is not shown, although the cart has already been
                    // emptied.
                    if (quoteId == null) {
                        onProcessingError(managerKey, NullPointerException("The quote result was not correctly generated."))
                    } else if (connectorDialog != null) {
                        connectorDialog.showResults(
                                getString(R.string.quote_connector_generated),
                                quoteId
                        )
                    }
                }, { throwable ->
                    onProcessingError(
                            managerKey,
                            throwable
                    )
                })
            }
        }
    }

    /**
     * Only an aborted CONNECTOR step has a subscription to cancel. Every abort still cancels the
     * manager's process.
     */
    override fun onProcessAborted(key: Any, step: String?) {
        if (step != null && step == Step.CONNECTOR.toString()) {
            subscriptions.cancel(SenderControllerImpl.SenderSubscription.CONNECTOR)
        }
        stopProcessing(key as SenderControllerImpl.ProcessManagers)
    }

    /**
     * Advances the manager exactly as onResultConfirmed does, but is reached through the password
     * dialog's listener interface.
     */
    override fun resultConfirmed(key: Any) {
        val managerKey: SenderControllerImpl.ProcessManagers = key as SenderControllerImpl.ProcessManagers
        processStep(manager(managerKey).nextStep(), managerKey)
    }

    /**
     * Both sides are turned to empty strings when null and compared case-sensitively. For example,
     * with no stored password an empty input returns true and "a" returns false.
     */
    override fun checkPassword(typed: CharSequence): Boolean {
        return Strings.nullToEmpty(AppPreferences.getPassword().orNull())
                .equals(Strings.nullToEmpty(typed.toString()))
    }

    /**
     * Stores the form result so that sendCartByMail puts it into the mail configuration, then
     * dispatches the next step.
     */
    override fun onFormVerified(key: Any, results: SenderFormResult) {
        val managerKey: SenderControllerImpl.ProcessManagers = key as SenderControllerImpl.ProcessManagers
        val processManager = manager(managerKey)
        processManager.setFormResult(results)
        processStep(processManager.nextStep(), managerKey)
    }

    /**
     * The stored address becomes the mail's EXTRA_EMAIL recipient in sendCartByMail.
     */
    override fun onEmailValidated(key: Any, email: String) {
        val managerKey: SenderControllerImpl.ProcessManagers = key as SenderControllerImpl.ProcessManagers
        val processManager = manager(managerKey)
        processManager.email = email
        processStep(processManager.nextStep(), managerKey)
    }

    /**
     * The positive button empties the cart. The flag is cleared only after removeAll succeeds, so
     * if removal fails the prompt comes back on the next start or resume. The negative button just
     * drops the pending prompt.
     */
    private val deleteAllListener: DialogInterface.OnClickListener = object : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, which: Int) {
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    subscriptions.setSubscription(SenderControllerImpl.SenderSubscription.REMOVE) {
                        DataManager.cart().removeAll()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    // The flag is cleared once removeAll has finished.
                                    clearCartEmptyingPending()
                                    baseActivity.refreshContent(ErrorReporter.Refreshable.CART)
                                },
                                        { throwable -> baseActivity.onError(ErrorConverter.convert(throwable).value) })
                    }
                }
                DialogInterface.BUTTON_NEGATIVE -> clearCartEmptyingPending()
                else -> Log.i("TalrerelCartFragment", "Empty dialog button not handled.")
            }
        }
    }

    /**
     * Builds the multi-attachment share intent from the generated mail, marks the empty-cart
     * prompt when needed, and advances the manager once the intent has been started.
     */
    private fun sendCartByMail(managerKey: SenderControllerImpl.ProcessManagers) {
        val processManager = manager(managerKey)
        val formVersion = SenderHelper.getSenderVersion(baseActivity)
        // The subject mode is read from a resource value. Any unrecognised id falls back to
        // CLASSIC.
        val subjectMode: SubjectMode = when (ResourceUtils.getResourceIdFromValue(
                baseActivity,
                R.id.mail_subject_mode_value
        )) {
            R.id.mail_subject_mode_classic -> SubjectMode.CLASSIC
            R.id.mail_subject_mode_product_names -> SubjectMode.PRODUCT_NAMES
            else -> SubjectMode.CLASSIC
        }
        // Uses the settings-derived sender version rather than the one passed to
        // startDirectSendProcess. STORE_FORM places user info after the intro, and null or any
        // other version gives CLASSIC.
        val introMode: IntroMode = if (formVersion != null) when (formVersion) {
            SenderVersion.STORE_FORM -> IntroMode.USER_INFO_AFTER_INTRO
            else -> IntroMode.CLASSIC
        } else IntroMode.CLASSIC
        // Any part-mode value other than the family-only id gives CLASSIC.
        val partMode: PartMode = when (ResourceUtils.getResourceIdFromValue(
                baseActivity,
                R.id.mail_part_mode_value
        )) {
            R.id.mail_part_mode_classic -> PartMode.CLASSIC
            R.id.mail_part_mode_family_only -> PartMode.PART_FAMILY
            else -> PartMode.CLASSIC
        }
        val configuration = Configuration(introMode, partMode, subjectMode)
        // An empty string resource turns off the courtesy or introduction section of the generated
        // mail.
        configuration.hasCourtesy = getString(R.string.cart_email_courtesy).isNotEmpty()
        configuration.hasIntroduction = getString(R.string.cart_email_introduction).isNotEmpty()
        // The form result is null when no phone-and-store step ran, and is then passed as absent.
        configuration.formResult = Optional.fromNullable(processManager.formResult)
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE, Uri.parse("mailto:"))
        intent.setType("text/html")
        val email = processManager.email
        // The recipient is added only if the email step ran. Otherwise the user picks one in the
        // mail app.
        if (email != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String?>(email))
        }
        // An empty CC resource means no CC is added.
        val cc: String = getString(R.string.fragment_cart_email_cc)
        if (cc.isNotEmpty()) {
            intent.putExtra(Intent.EXTRA_CC, arrayOf<String?>(cc))
        }
        val mail: MailGenerator.Result = Controller.cart().generate(currentData!!, configuration)
        intent.putExtra(Intent.EXTRA_SUBJECT, mail.subject)
        val attachments: ArrayList<Uri> = ArrayList()
        // Each generated file is exposed as a content URI through the file provider so the
        // receiving app can read it. EXTRA_STREAM is added only when there is at least one file.
        for (file: File in mail.attachments) {
            attachments.add(TalrerelFileProvider.getUriForFile(baseActivity, file))
        }
        if (!attachments.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments)
        }
        // The generated HTML body is converted to styled text before it goes into EXTRA_TEXT.
        intent.putExtra(Intent.EXTRA_TEXT, DisplayNames.fromHtml(mail.text))
        Analytics.log(AnalyticsEvent.EventType.SEND_CART)
        // The flag is set before leaving for the mail app, so the empty-cart prompt is pending
        // when the user returns. This happens only for CART.
        if (managerKey.emptyCartOptionOnMailReturn) {
            processManager.isPopupShown = true
        }
        // If no app handles the intent, stopProcessing both cancels the manager and clears the
        // flag that was just set, then the error is reported with a no-mail-app message.
        try {
            baseActivity.startActivity(intent)
            processStep(processManager.nextStep(), managerKey)
        } catch (ex: ActivityNotFoundException) {
            this.stopProcessing(managerKey)
            baseActivity.onError(
                    ErrorConverter
                            .wrap(ex)
                            .withMessage(getString(R.string.no_mail_app))
                            .value
            )
        }
    }

    /**
     * Filled in initController with one negative-button listener per key; initializeDialog
     * attaches it to process dialogs.
     */
    private val processDialogListeners: MutableMap<SenderControllerImpl.ProcessManagers, DialogInterface.OnClickListener> = Maps.newHashMap()
    /**
     * Filled in initController with one cancel listener per key, each calling stopProcessing for
     * that key.
     */
    private val processDialogCancelListeners: MutableMap<SenderControllerImpl.ProcessManagers, DialogInterface.OnCancelListener> = Maps.newHashMap()
    /**
     * Only the positive button opens settings, at the ECOLIX_ACCOUNT section. Other buttons just
     * close the dialog.
     */
    private val accountSettingsListener: DialogInterface.OnClickListener = DialogInterface.OnClickListener { _: DialogInterface?, which: Int ->
        if (DialogInterface.BUTTON_POSITIVE == which) {
            SettingsActivity.open(baseActivity, Optional.of(SettingsController.SettingsSectionMarker.ECOLIX_ACCOUNT))
        }
    }
    /**
     * Dismissing the empty-cart prompt counts as declining: the flag is cleared and the cart is
     * kept.
     */
    private val deleteAllCancelListener: DialogInterface.OnCancelListener = DialogInterface.OnCancelListener {
        clearCartEmptyingPending()
    }

    /**
     * Fragment tags for each kind of dialog this controller shows. processStep, onStart, onResume
     * and onStop must all use the same entry to find a given dialog.
     */
    private enum class SenderDialogs {
        CONNECTOR,
        CONNECTOR_INFO,
        EMAIL,
        EMPTY_AFTER_MAIL,
        PASSWORD,
        PHONE_AND_STORE,
        WEBVIEW_INFO;

        /**
         * Builds the tag from "SenderControllerDialog-" plus the enum name, passed through the
         * controller's convertSavedStateTag.
         */
        fun tag(controller: BaseControllerImpl): String {
            return controller.convertSavedStateTag("SenderControllerDialog-" + name)
        }
    }

    /**
     * Keys under which SubscriptionHelper holds the Rx subscriptions of this controller.
     */
    private enum class SenderSubscription {
        CONNECTOR,
        DATA_LOADING,
        REMOVE
    }

    /**
     * Keys for the two process managers. emptyCartOptionOnMailReturn decides whether mailing
     * raises the empty-cart prompt: true for CART, false for DIRECT_SEND.
     */
    private enum class ProcessManagers(internal val emptyCartOptionOnMailReturn: Boolean) {
        CART(true), DIRECT_SEND(false)
    }
}
