/*
 * Builds the settings screen as a list of settings items and handles the dialogs that some of
 * those items open. reloadSettings rebuilds settingsItems one section at a time from preferences,
 * app configuration and resources. Each section numbers its items by counting on from the current
 * list size. Items that must be redrawn after a reset also go into refreshabledItems, and marked
 * sections go into markedItems for scrolling. Item callbacks write preferences and, while the
 * configurator is running, push the change to it; dialogs get their listeners again in onStart and
 * lose them in onStop.
 */
package com.talrerel.osmose.android.activities.cart

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import com.google.common.base.Strings
import com.google.common.collect.Lists
import com.talrerel.osmose.android.activities.AboutActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.dialog.BaseDialogFragment
import com.talrerel.osmose.android.activities.dialog.ConfirmDialogFragment
import com.talrerel.osmose.android.activities.dialog.PasswordDialogFragment
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.interfaces.controllers.BaseController.ControllerInstanceKey
import com.talrerel.osmose.android.interfaces.controllers.SettingsController
import com.talrerel.osmose.android.interfaces.dialogs.OnPasswordDialogEventListener
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsButtonWithLabel
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsButtons
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsDecimal
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsEditText
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsEmpty
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsHeader
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsItem
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsLabel
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsSlider
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsSpinner
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsSwitch
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsText
import com.talrerel.osmose.android.util.ConfigAR
import com.talrerel.osmose.android.util.ConfigPrice
import com.talrerel.osmose.android.util.AppPreferences as TalrerelPreferences
import com.talrerel.osmose.android.util.PermissionRequester
import com.talrerel.osmose.android.util.ResourceUtils
import com.talrerel.osmose.android.util.ScreenshotOverlayModes
import com.talrerel.osmose.core.controller.configuration.configurator.Configurator
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.app.wiring.ControllerApp as ContentRefresher
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.utils.DateFormats
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.tools.Pair
import java.math.BigDecimal
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * Implements OnPasswordDialogEventListener so that the password dialogs call checkPassword and
 * onPasswordValidated on this instance. The instance key passed in decides displayMode.
 */
class SettingsControllerImpl(instanceKey: ControllerInstanceKey) :
    BaseControllerImpl(instanceKey), SettingsController, OnPasswordDialogEventListener {
    /**
     * Receives refresh, scroll and change notifications. It is null until setSettingsListener is
     * called, and every use goes through a null check or a safe call.
     */
    private var settingsListener: SettingsController.SettingsListener? = null
    /**
     * The same list object that settingsItems() hands out. reloadSettings clears and refills it
     * instead of replacing it, so a caller holding the reference sees every rebuild.
     */
    private val settingsItems: ArrayList<SettingsItem> = Lists.newArrayList()

    /**
     * Marked sections of the settings, used to scroll to them.
     */
    private val markedItems: MutableMap<SettingsController.SettingsSectionMarker, Pair<out SettingsItem, out SettingsItem>> =
        LinkedHashMap()
    /**
     * Fixed at construction: only the SETTINGS_IN_ACTIVITY key gives ACTIVITY, and every other key
     * gives FRAGMENT.
     */
    private val displayMode: Int = if (instanceKey == ControllerInstanceKey.SETTINGS_IN_ACTIVITY) {
        SettingsController.SettingsDisplayMode.ACTIVITY
    } else {
        SettingsController.SettingsDisplayMode.FRAGMENT
    }

    /**
     * Items that have to be refreshed when the settings are reset.
     */
    private val refreshabledItems: ArrayList<SettingsItem> = ArrayList(10)

    /**
     * Manage subscriptions
     */
    val subscriptions = SubscriptionHelper()
    /**
     * Used both when the logout confirmation is first shown and when it is found again in onStart.
     * Only the positive button does anything, and only while the controller is ready.
     */
    private val logoutDialogListener: (DialogInterface, Int) -> Unit = { _, index: Int ->
        if (index == DialogInterface.BUTTON_POSITIVE) {
            if (isReady()) {
                // Back to splash
                val activity = baseActivity as Activity
                val intent = Intent(activity, SplashScreenActivity::class.java)
                // NEW_TASK combined with CLEAR_TASK starts the splash screen as the root of a new
                // task and removes every activity that was in the old one. The user therefore
                // cannot navigate back into the logged-out session.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                // The extra key is the package name followed by LOGOUT_MODE, so whatever reads
                // this flag has to build the same key.
                intent.putExtra(activity.packageName + "LOGOUT_MODE", true)
                activity.startActivity(intent)
                // The current activity is finished after the start request has been sent.
                baseActivity.finish()
            }
        }
    }
    /**
     * The positive button restarts through the splash screen in FORCE_UPDATE download mode. Every
     * other button does nothing.
     */
    private val updateDialogListener: (DialogInterface, Int) -> Unit = { _, index: Int ->
        if (index == DialogInterface.BUTTON_POSITIVE) {
            if (isReady()) {
                // Back to splash
                SplashScreenActivity
                    .startWithDownloadMode(
                        baseActivity as Activity,
                        SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE
                    )
            }
        }
    }
    /**
     * Works like the update listener but with OFFLINE_MODE. It belongs to the full-catalog
     * download confirmation.
     */
    private val downloadAllDialogListener: (DialogInterface, Int) -> Unit = { _, index: Int ->
        if (index == DialogInterface.BUTTON_POSITIVE) {
            if (isReady()) {
                // Back to splash
                SplashScreenActivity
                    .startWithDownloadMode(
                        baseActivity as Activity,
                        SplashScreenActivity.SplashscreenDownloadMode.OFFLINE_MODE
                    )
            }
        }
    }
    /**
     * Reacts only to the negative button. Declining to unlock leaves the screen through
     * onBackPressed, because the list stays empty while locked. A correct password is handled by
     * onPasswordValidated instead.
     */
    private val passwordUnlockDialogListener: (DialogInterface, Int) -> Unit = { _, index: Int ->
        if (index == DialogInterface.BUTTON_NEGATIVE) {
            if (isReady()) {
                baseActivity.onBackPressed()
            }
        }
    }
    /**
     * Negative button of the store-mode password dialog. STORE_MODE has not been written, so the
     * listener is asked to refresh, and the store mode switch can be drawn again from the
     * unchanged stored value.
     */
    private val passwordStoreModeDialogListener: (DialogInterface, Int) -> Unit = { _, index: Int ->
        if (index == DialogInterface.BUTTON_NEGATIVE) {
            if (settingsListener != null) {
                settingsListener?.onSettingsRefreshed()
            }
        }
    }

    /**
     * The opening mode is set before ready becomes true, so ready is only true once this setup is
     * done.
     */
    override fun initController() {
        setFragmentOpeningMode(BaseFragment.FragmentMode.NORMAL)
        ready = true
    }

    override fun setSettingsListener(settingsListener: SettingsController.SettingsListener?) {
        this.settingsListener = settingsListener
    }

    /**
     * When STORE_MODE is already on, the settings start locked: the list is rebuilt empty and a
     * password dialog is shown, and only a validated password rebuilds the full list. When
     * STORE_MODE is off, the full list is built at once.
     */
    override fun requestSettings() {
        // This is the same preference that the store mode switch in the advanced section reads.
        val alreadyActivated = TalrerelPreferences.getBoolean(baseActivity, "STORE_MODE")
        if (alreadyActivated) {
            // Ask for the password before unlocking the settings
            val passwordDialog: PasswordDialogFragment? = baseActivity
                .supportFragmentManager
                .findFragmentByTag(SettingsDialog.PASSWORD_UNLOCK.tag(this)) as PasswordDialogFragment?
            if (passwordDialog == null) {
                // Only one unlock dialog exists at a time. If a fragment with this tag is already
                // present, for example one restored by the fragment manager, onStart has already
                // given it its listeners and no new dialog is created.
                val confirm = PasswordDialogFragment.newInstance(
                    getString(R.string.unlock_setting),
                    getString(R.string.please_enter_password),
                    getString(R.string.unlock),
                    SettingsDialog.PASSWORD_UNLOCK
                )
                // The dialog is not cancelable, so it ends only through a validated password or
                // the negative button, which leaves the screen.
                confirm.setCancelable(false)
                confirm.show(
                    baseActivity.supportFragmentManager,
                    SettingsDialog.PASSWORD_UNLOCK.tag(this)
                )
                // The listeners are set on the same instance right after show. onStart sets them
                // again on any copy found by tag.
                confirm.setClickListener(DialogInterface.OnClickListener(passwordUnlockDialogListener))
                confirm.setPasswordListener(this)
            }
        }
        // Locked (STORE_MODE true) passes false and produces an empty list; unlocked passes true
        // and builds every enabled section. Either way the content is refreshed when the
        // controller is ready.
        reloadSettings(!alreadyActivated)
    }

    /**
     * Scrolls only to sections registered in markedItems. In this class only ECOLIX_ACCOUNT is
     * ever registered, by initAdvancedSettings, so any other marker, or a list built without that
     * section, does nothing.
     */
    override fun scrollTo(marker: SettingsController.SettingsSectionMarker) {
        if (isReady()) {
            if (settingsListener != null) {
                val markedItem: Pair<out SettingsItem, out SettingsItem>? = markedItems[marker]
                if (markedItem != null) {
                    // Passes both items of the marked pair; for the Ecolix section these are its
                    // header and its login field.
                    settingsListener?.scrollToItems(markedItem.first, markedItem.second)
                }
            }
        }
    }

    @SettingsController.SettingsDisplayMode
    override fun displayMode(): Int {
        return displayMode
    }

    /**
     * Returns the live list rather than a copy, so its contents change with every reloadSettings
     * call.
     */
    override fun settingsItems(): List<SettingsItem> {
        return settingsItems
    }

    /**
     * Dialogs can still sit in the fragment manager from an earlier start, so each known dialog is
     * looked up by its tag and given this controller's click listener again. Absent dialogs are
     * skipped through the safe calls.
     */
    override fun onStart() {
        super.onStart()
        val manager = baseActivity.supportFragmentManager
        val logoutDialog = manager.findFragmentByTag(
            SettingsDialog.LOGOUT.tag(this)
        ) as ConfirmDialogFragment?
        logoutDialog?.setClickListener(DialogInterface.OnClickListener(logoutDialogListener))
        val updateDialog = manager.findFragmentByTag(
            SettingsDialog.UPDATE.tag(this)
        ) as ConfirmDialogFragment?
        updateDialog?.setClickListener(DialogInterface.OnClickListener(updateDialogListener))
        val downloadAllDialog = manager.findFragmentByTag(
            SettingsDialog.DOWNLOAD_ALL.tag(this)
        ) as ConfirmDialogFragment?
        downloadAllDialog?.setClickListener(DialogInterface.OnClickListener(downloadAllDialogListener))
        // Both password dialogs get this controller back as their password listener too, so that
        // checkPassword and onPasswordValidated keep reaching this instance.
        val passwordUnlockDialog =
            manager.findFragmentByTag(SettingsDialog.PASSWORD_UNLOCK.tag(this)) as PasswordDialogFragment?
        passwordUnlockDialog?.setClickListener(DialogInterface.OnClickListener(passwordUnlockDialogListener))
        passwordUnlockDialog?.setPasswordListener(this)
        val passwordStoreModeDialog = manager.findFragmentByTag(
                SettingsDialog.PASSWORD_STORE_MODE.tag(this)
            ) as PasswordDialogFragment?
        passwordStoreModeDialog?.setClickListener(
            DialogInterface.OnClickListener(
                passwordStoreModeDialogListener
            )
        )
        passwordStoreModeDialog?.setPasswordListener(this)
    }

    /**
     * Removes the listeners from every tagged dialog so that a dialog left in the fragment manager
     * keeps no reference to this controller while it is stopped. Subscriptions are cancelled
     * before the base class stop runs.
     */
    override fun onStop() {
        val manager = baseActivity.supportFragmentManager
        // Walks every enum value. findFragmentByTag gives null for any dialog that is not
        // currently shown, and those are skipped.
        for (dialog in SettingsDialog.values()) {
            val f = manager.findFragmentByTag(
                dialog.tag(this)
            ) as BaseDialogFragment?
            if (f != null) {
                f.setClickListener(null)
                // Only password dialogs carry a password listener, so only they need it cleared.
                if (f is PasswordDialogFragment) {
                    f.setPasswordListener(null)
                }
            }
        }
        subscriptions.cancelAll()
        super.onStop()
    }

    /**
     * The three collections are cleared first, so a repeated call, such as the one after an
     * unlock, neither duplicates items nor keeps stale markers or refresh targets. Sections are
     * then appended in a fixed order: general, rendering filters, price, 3D view, advanced and a
     * trailing spacer.
     */
    private fun reloadSettings(visibility: Boolean) {
        settingsItems.clear()
        markedItems.clear()
        refreshabledItems.clear()
        if (visibility) {
            initGeneralSettings()
            // Computed once and used twice: it gates the rendering-filter section and is passed to
            // the 3D view section, where it controls the visualization mode spinner. Any one of
            // the three sources is enough to make it true.
            val isRenderingFilterEnabled = DataLayer.CaptureServiceFactory
                .appConfiguration()
                .getSettings()
                .displayAdvancedSettings ||
                    getBoolean(R.bool.use_screenshot_generation) ||
                    getBoolean(R.bool.is_modeleur_app)
            if (isRenderingFilterEnabled) {
                initServerAdvancedSettings()
            }
            // The price section appears only when the app configuration enables the pro app.
            if (DataLayer.CaptureServiceFactory
                .appConfiguration()
                .getSettings()
                .enableProApp
            ) {
                initPriceManagementSettings()
            }
            initVisualizationSettings(isRenderingFilterEnabled)
            initAdvancedSettings()
            // Trailing spacer. Its position comes from the current count plus one, not from a
            // section's index counter.
            settingsItems.add(SettingsEmpty(settingsItems.size + 1))
        }
        // The content refresh runs only when the controller is ready, so a rebuild before
        // initController fills the list without redrawing it.
        if (isReady()) {
            baseActivity.refreshContent(ContentRefresher.Refreshable.SETTINGS)
        }
    }

    /**
     * The counter starts one below the list size, so the first ++index gives the size itself.
     * After the clear in reloadSettings the list is empty, index starts at -1, the spacer gets 0
     * and the header gets 1. Items skipped by a condition never advance the counter, so the
     * numbers stay contiguous.
     */
    private fun initGeneralSettings() {
        // User information
        var index = settingsItems.size - 1
        settingsItems.add(SettingsEmpty(++index))
        settingsItems.add(
            SettingsHeader(
                ++index,
                getString(R.string.user_information)
            )
        )

        // If default login and password are defined in resources, don't display this setting
        val defaultLogin = getString(
            R.string.default_login
        )
        val defaultPassword: String = getString(R.string.default_password)
        // The login text appears only when the default login or the default password resource is
        // empty. With both set, it is left out and the numbering closes up.
        if (defaultLogin.isEmpty() || defaultPassword.isEmpty()) {
            settingsItems.add(
                SettingsText(
                    ++index,
                    getString(R.string.login),
                    TalrerelPreferences.getLogin().get()
                )
            )
        }

        // General help
        settingsItems.add(
            SettingsSwitch(
                baseActivity,
                ++index,
                getString(R.string.general_help),
                GetDefaultValue,
                CheckedChangeHandler
            )
        )

        // About
        settingsItems.add(
            SettingsButtons(
                ++index,
                getString(R.string.about)
            ) { baseActivity.startActivity(AboutActivity.newIntent(baseActivity)) })

        // Content management
        settingsItems.add(
            SettingsHeader(
                ++index,
                getString(R.string.content_management)
            )
        )

        // Last update
        val lastCacheUpdate = TalrerelPreferences.getLastCacheUpdate()
        // Shows the last cache update formatted by DateFormats, or the unknown-date text when
        // nothing is stored.
        settingsItems.add(
            SettingsText(
                ++index,
                getString(R.string.last_update_semicolon),
                if (lastCacheUpdate != null)
                    DateFormats.formatDate(lastCacheUpdate)
                else
                    getString(R.string.unknown_date)
            )
        )

        // Logout and update catalog
        val logoutButtons = SettingsButtons(
            ++index,
            getString(R.string.logout)
        ) {
            // Every press creates and shows a new logout confirmation under the LOGOUT tag. The
            // listener is attached here and again in onStart.
            val dialog = ConfirmDialogFragment.newInstance(
                true,
                getString(R.string.logout_question),
                getString(R.string.going_to_loose_data),
                getString(R.string.logout)
            )
            dialog.setClickListener(DialogInterface.OnClickListener(logoutDialogListener))
            dialog.show(baseActivity.supportFragmentManager, SettingsDialog.LOGOUT.tag(this))
        }
        // The second button on the same SettingsButtons item opens the update-catalog
        // confirmation, so the two actions share one position number.
        logoutButtons.setSecondButton(getString(R.string.update_catalog)) {
            val dialog = ConfirmDialogFragment.newInstance(
                false,
                getString(R.string.update_question),
                getString(R.string.download_could_be_heavy),
                getString(R.string.update)
            )
            dialog.setClickListener(DialogInterface.OnClickListener(updateDialogListener))
            dialog.show(baseActivity.supportFragmentManager, SettingsDialog.UPDATE.tag(this))
        }
        // The logout item is added only after its second button has been set, so it enters the
        // list already complete.
        settingsItems.add(logoutButtons)

        //  Offline use
        val visibility = Controller.configurator().getDownloadAllVisibility()
        // HIDDEN leaves out the whole offline block, label and button together.
        if (visibility != Configurator.DownloadAllVisibility.HIDDEN) {
            settingsItems.add(
                SettingsLabel(
                    ++index,
                    getString(R.string.offline_use)
                )
            )
            // ENABLED gives the connection-required text, the wifi icon, orange and true as the
            // last argument. Any other visible state gives the usable-without-connection text, the
            // wifi-off icon, green and false.
            val downloadAllEnabled = visibility == Configurator.DownloadAllVisibility.ENABLED
            settingsItems.add(
                SettingsButtonWithLabel(
                    ++index,
                    if (downloadAllEnabled)
                        getString(R.string.connection_required)
                    else
                        getString(R.string.usable_without_connection),
                    if (downloadAllEnabled) R.drawable.ic_action_wifi else R.drawable.ic_action_wifi_off,
                    if (downloadAllEnabled) R.color.orange_700 else R.color.light_green_700,
                    getString(R.string.download_full_catalog),
                    {
                        // The full-download confirmation is shown under the DOWNLOAD_ALL tag so
                        // that onStart can find it again.
                        val dialog = ConfirmDialogFragment.newInstance(
                            false,
                            getString(R.string.full_download_question),
                            getString(R.string.download_could_be_heavy),
                            getString(R.string.download)
                        )
                        dialog.setClickListener(DialogInterface.OnClickListener(downloadAllDialogListener))
                        dialog.show(
                            baseActivity.supportFragmentManager,
                            SettingsDialog.DOWNLOAD_ALL.tag(this)
                        )
                    },
                    downloadAllEnabled
                )
            )
        }
    }

    /**
     * Appends the price section: a reset button, then for each catalog a price display switch, an
     * optional coefficient field and an optional currency switch.
     */
    private fun initPriceManagementSettings() {
        // Price settings header
        var index = settingsItems.size - 1
        settingsItems.add(SettingsEmpty(++index))
        settingsItems.add(
            SettingsHeader(
                ++index,
                getString(R.string.price_management)
            )
        )

        // Multi-catalog ?
        val catalogs = DataLayer
            .CaptureServiceFactory
            .catalogCache()
            .getCatalogs(false)
        // Catalog name labels appear only when there are two or more catalogs. A single catalog
        // shows its controls without a label.
        val multiCatalog = catalogs.size > 1
        settingsItems.add(
            SettingsButtons(
                ++index,
                getString(R.string.default_values)
            ) {
                // For each catalog the reset turns price display on, clears the coefficient with
                // null and turns default-currency conversion off. It then invalidates the price
                // display once and redraws the refreshable items so that the controls show the new
                // values.
                for (catalog in catalogs) {
                    // Display prices
                    TalrerelPreferences.setBoolean(
                        baseActivity,
                        TalrerelPreferences.getCatalogPriceDisplay(catalog),
                        true
                    )

                    // Price coefficient
                    ResourceUtils.setPriceCoefficient(baseActivity, catalog, null)
                    TalrerelPreferences.setBoolean(
                        baseActivity,
                        TalrerelPreferences.getCatalogDefaultCurrency(catalog),
                        false
                    )
                }
                Model.invalidatePriceDisplay()
                refreshViews()
            })
        // The loop variable is a new val on each iteration, so each lambda below writes the
        // preference key of its own catalog.
        for (catalog in catalogs) {
            if (multiCatalog) {
                settingsItems.add(
                    SettingsLabel(
                        ++index,
                        catalog.name
                    )
                )
            }
            // Each control that shows a stored value is added to refreshabledItems as it is built,
            // so refreshViews can redraw it after a reset.
            settingsItems.add(
                SettingsSwitch(
                    baseActivity,
                    ++index,
                    getString(R.string.display_prices),
                    GetCatalogSetting(catalog),
                    { _: CompoundButton, isChecked: Boolean ->
                        TalrerelPreferences.setBoolean(
                            baseActivity,
                            TalrerelPreferences.getCatalogPriceDisplay(catalog),
                            isChecked
                        )
                        // A change to price display invalidates the model's price display straight
                        // away.
                        Model.invalidatePriceDisplay()
                    })
                    .also { refreshabledItems.add(it) }
            )
            // The coefficient field is left out when the hide_price_coefficient resource is true.
            if (!getBoolean(R.bool.hide_price_coefficient)) {
                settingsItems.add(
                    SettingsDecimal(
                        baseActivity,
                        ++index,
                        getString(R.string.price_coefficient),
                        GetCatalogPriceValue(catalog),
                        SetCatalogPrice(catalog),
                        SettingsDecimal.Config(2, 3, ConfigPrice.PRICE_COEFF_MAX, ConfigPrice.PRICE_COEFF_MIN)
                    )
                        .also { refreshabledItems.add(it) }
                )
            }

            // Convert prices to default currency ?
            if (catalog.safeCurrency() != TalrerelPreferences.getMoneySymbol()) {
                // The conversion switch is offered only when the catalog currency differs from the
                // app money symbol, and its label ends with that symbol.
                settingsItems.add(
                    SettingsSwitch(
                        baseActivity,
                        ++index,
                        getString(R.string.always_display_prices_in) + " " + TalrerelPreferences.getMoneySymbol(),
                        GetCatalogFlag(catalog),
                        { _: CompoundButton, isChecked: Boolean ->
                            TalrerelPreferences.setBoolean(
                                baseActivity,
                                TalrerelPreferences.getCatalogDefaultCurrency(catalog),
                                isChecked
                            )
                        })
                        .also { refreshabledItems.add(it) }
                )
            }
        }
    }

    /**
     * Appends the 3D view section. displayAdvancedSettings is the rendering-filter flag computed
     * in reloadSettings.
     */
    private fun initVisualizationSettings(displayAdvancedSettings: Boolean) {
        // Viewers quality
        var index = settingsItems.size - 1
        settingsItems.add(SettingsEmpty(++index))
        settingsItems.add(
            SettingsHeader(
                ++index,
                getString(R.string.view_3d)
            )
        )
        val availableModes = TalrerelPreferences.getAvailableModes(baseActivity)
        val augmentedReality = availableModes.contains(Mode3d.AR)
        // AR quality is offered only when AR is among the available 3D modes. Rendering quality
        // and sensibility are always added.
        if (augmentedReality) {
            settingsItems.add(
                getSpinnerItem(
                    ++index,
                    R.array.ar_quality_values,
                    getString(R.string.ar_quality),
                    "CAMERA_QUALITY"
                )
            )
        }
        settingsItems.add(
            getSpinnerItem(
                ++index,
                R.array.rendering_quality_values,
                getString(R.string.rendering_quality),
                "RENDERER_QUALITY"
            )
        )
        settingsItems.add(
            getSpinnerItem(
                ++index,
                R.array.renderer_sensibility_values,
                getString(R.string.renderer_sensibility),
                "RENDERER_CAMERA_SENSIBILITY"
            )
        )

        // Visualization mode
        if (displayAdvancedSettings) {
            // The visualization mode spinner uses the next number, so its position is one more
            // than the sensibility spinner's.
            settingsItems.add(getVisualizationModeItem(++index))
        }
    }

    /**
     * Each flag enables one block of the advanced section. If none is set, the method returns
     * before adding the spacer and header, so no empty section appears.
     */
    private fun initAdvancedSettings() {
        val splashscreen = getBoolean(R.bool.store_mode_is_available)
        val dataLayerMultiMeublePro = DataLayer.CaptureServiceFactory.appConfiguration().getSettings().enableMultimeuble
        val api = Controller.screenshotTool().isEnabled()
        val ecolix = getBoolean(R.bool.show_ecolix_parameters)
        val atLeastOneAdvancedSettingIsVisible = splashscreen ||
                    dataLayerMultiMeublePro ||
                    api ||
                    ecolix
        if (!atLeastOneAdvancedSettingIsVisible) {
            return
        }
        var index = settingsItems.size - 1
        settingsItems.add(SettingsEmpty(++index))
        settingsItems.add(
            SettingsHeader(
                ++index,
                getString(R.string.advanced_settings)
            )
        )
        // Turning store mode on goes through a password dialog, and setStoreMode(true) runs only
        // from onPasswordValidated. Turning it off calls setStoreMode(false) without asking for a
        // password.
        if (splashscreen) {
            settingsItems.add(
                SettingsSwitch(
                    baseActivity,
                    ++index,
                    getString(R.string.store_mode),
                    { TalrerelPreferences.getBoolean(baseActivity, "STORE_MODE") },
                    { _: CompoundButton, isChecked: Boolean ->
                        if (isChecked) {
                            // Ask for password before activation
                            val confirm = PasswordDialogFragment.newInstance(
                                getString(R.string.unlock_store_mode),
                                getString(R.string.please_enter_password_store_mode),
                                getString(R.string.unlock),
                                SettingsDialog.PASSWORD_STORE_MODE
                            )
                            // The dialog is not cancelable, so it ends either through validation
                            // or through the negative button, whose listener asks for a refresh.
                            confirm.setCancelable(false)
                            confirm.setPasswordListener(this)
                            confirm.setClickListener(DialogInterface.OnClickListener(passwordStoreModeDialogListener))
                            confirm.show(
                                baseActivity.supportFragmentManager,
                                SettingsDialog.PASSWORD_STORE_MODE.tag(this)
                            )
                        } else {
                            setStoreMode(false)
                        }
                    })
            )
        }
        // Maximum furniture count field, shown only when the configuration enables multimeuble.
        if (dataLayerMultiMeublePro) {
            settingsItems.add(
                SettingsDecimal(
                    baseActivity,
                    ++index,
                    getString(R.string.maximum_number_of_furnitures),
                    GetMaxFurnitures,
                    SetMaxFurnitures,
                    SettingsDecimal.Config(0, 2, BigDecimal(99), BigDecimal.ONE)
                )
            )
        }
        // The screenshot tool block: two view angles, distance, two resolutions and the overlay
        // mode. It appears only when the screenshot tool is enabled.
        if (api) {
            settingsItems.add(
                SettingsDecimal(
                    baseActivity,
                    ++index,
                    getString(R.string.tool_screenshot_view_angle_horizontal),
                    GetHorizontalViewAngle,
                    SetHorizontalViewAngle,
                    SettingsDecimal.Config(0, 3, BigDecimal(360), BigDecimal.ZERO)
                )
            )
            settingsItems.add(
                SettingsDecimal(
                    baseActivity,
                    ++index,
                    getString(R.string.tool_screenshot_view_angle_vertical),
                    GetVerticalViewAngle,
                    SetVerticalViewAngle,
                    SettingsDecimal.Config(0, 3, BigDecimal(360), BigDecimal.ZERO)
                )
            )
            settingsItems.add(
                SettingsDecimal(
                    baseActivity,
                    ++index,
                    getString(R.string.tool_screenshot_distance),
                    GetInitialZoom,
                    SetDistance,
                    SettingsDecimal.Config(1, 1, BigDecimal(2), BigDecimal(0.5))
                )
            )
            settingsItems.add(
                SettingsDecimal(
                    baseActivity,
                    ++index,
                    getString(R.string.tool_screenshot_resolution_x),
                    GetResolutionX,
                    SetResolutionX,
                    SettingsDecimal.Config(0, 4, BigDecimal(9999), BigDecimal.ZERO)
                )
            )
            settingsItems.add(
                SettingsDecimal(
                    baseActivity,
                    ++index,
                    getString(R.string.tool_screenshot_resolution_y),
                    GetResolutionY,
                    SetResolutionY,
                    SettingsDecimal.Config(0, 4, BigDecimal(9999), BigDecimal.ZERO)
                )
            )
            settingsItems.add(
                getScreenshotOverlayItem(
                    ++index
                )
            )
        }

        // Ecolix credentials
        if (ecolix) {
            // The header and the login field are kept in variables so that the pair can be stored
            // in markedItems for scrollTo(ECOLIX_ACCOUNT).
            val ecolixHeader = SettingsHeader(
                ++index,
                getString(R.string.ecolix_account)
            )
            settingsItems.add(ecolixHeader)
            // This field passes false as the boolean argument; of the three Ecolix fields, only
            // the password field passes true.
            val ecolixLogin = SettingsEditText(
                baseActivity,
                ++index,
                getString(R.string.exolix_login),
                false,
                GetPartnerLogin,
                SetPartnerLogin
            )
            settingsItems.add(ecolixLogin)
            settingsItems.add(
                SettingsEditText(
                    baseActivity,
                    ++index,
                    getString(R.string.ecolix_password),
                    true,
                    GetEcolixPassword,
                    SetEcolixPassword
                )
            )
            settingsItems.add(
                SettingsEditText(
                    baseActivity,
                    ++index,
                    getString(R.string.ecolix_store_code),
                    false,
                    GetEcolixStoreCode,
                    SetEcolixStoreCode
                )
            )
            // The marker is registered after its items are in the list, so scrolling always
            // targets items that are present.
            markedItems[SettingsController.SettingsSectionMarker.ECOLIX_ACCOUNT] = Pair(ecolixHeader, ecolixLogin)
        }
    }

    /**
     * Appends a rendering section (antialias switch, luminosity, contrast and saturation sliders,
     * reset button) and a filter section (reset button, filter order spinner, then rotation and
     * translation parameters). Each change is written to preferences first and pushed to the
     * configurator only while it is running.
     */
    private fun initServerAdvancedSettings() {
        // Rendering global settings
        var index = settingsItems.size - 1
        settingsItems.add(SettingsEmpty(++index))
        settingsItems.add(
            SettingsHeader(
                ++index,
                getString(R.string.rendering_filters)
            )
        )
        settingsItems.add(
            SettingsSwitch(
                baseActivity,
                ++index,
                getString(R.string.antialiasing),
                GetAntialiasActivation,
                { button: CompoundButton, isChecked: Boolean ->
                    TalrerelPreferences.setBoolean(button.context, "ANTIALIAS_ACTIVATION", isChecked)
                    // The preference is written before the notification because updateAntialiasing
                    // takes no argument and has nothing else to go on.
                    notifyPostRendererSettingsListener()
                })
        )
        // Slider from -0.3 to 1.0. Its handler stores the value, reports the slider to the
        // listener, and updates luminosity if the configurator is running.
        settingsItems.add(
            SettingsSlider(
                baseActivity,
                ++index,
                getString(R.string.luminosity_colon),
                -0.3,
                1.0,
                GetLuminosityValue
            ) { v: SettingsSlider, value: Double ->
                TalrerelPreferences.setAdjustmentValue(value, "LUMINOSITY_VALUE")
                settingsListener?.onSettingChanged(v)
                if (Controller.configurator().isRunning()) {
                    Controller.configurator().updateLuminosity()
                }
            }
                .also { refreshabledItems.add(it) }
        )
        // Same flow as luminosity over 0.0 to 5.0, updating contrast.
        settingsItems.add(
            SettingsSlider(
                baseActivity,
                ++index,
                getString(R.string.contrast_colon),
                0.0,
                5.0,
                GetContrastValue
            ) { v: SettingsSlider, value: Double ->
                TalrerelPreferences.setAdjustmentValue(value, "CONTRAST_VALUE")
                settingsListener?.onSettingChanged(v)
                if (Controller.configurator().isRunning()) {
                    Controller.configurator().updateContrast()
                }
            }
                .also { refreshabledItems.add(it) }
        )
        // Same flow over 0.0 to 10.0, updating saturation.
        settingsItems.add(
            SettingsSlider(
                baseActivity,
                ++index,
                getString(R.string.saturation_colon),
                0.0,
                10.0,
                GetSaturationValue
            ) { v: SettingsSlider, value: Double ->
                TalrerelPreferences.setAdjustmentValue(value, "SATURATION_VALUE")
                settingsListener?.onSettingChanged(v)
                if (Controller.configurator().isRunning()) {
                    Controller.configurator().updateSaturation()
                }
            }
                .also { refreshabledItems.add(it) }
        )
        // Calls resetRendering, which writes the three adjustment values back from resources and
        // redraws the sliders.
        settingsItems.add(
            SettingsButtons(
                ++index,
                getString(R.string.default_rendering)
            ) { resetRendering() })
        settingsItems.add(SettingsEmpty(++index))
        settingsItems.add(SettingsHeader(++index, getString(R.string.filters)))
        settingsItems.add(
            SettingsButtons(
                ++index,
                getString(R.string.default_values)
            ) { resetFilters() })
        // Filter order spinner. Its selection is derived from the stored order; see
        // getFilterOrderItem.
        settingsItems.add(
            getFilterOrderItem(
                ++index
            )
                .also { refreshabledItems.add(it) }
        )

        // Rotation filter
        settingsItems.add(
            SettingsLabel(
                ++index,
                getString(R.string.rotation)
            )
        )
        // The rotation and translation filters each have three parameters with the same flow. The
        // value is stored under its own preference key, then notifyFilterSettingsListener pushes
        // every filter to a running configurator. Limits come from ConfigAR.
        settingsItems.add(
            SettingsDecimal(
                baseActivity,
                ++index,
                getString(R.string.filter_Fcutoffmin),
                GetRotationFilterMinCutoff,
                { _: Context, value: Double ->
                    TalrerelPreferences.setFilterParameter(value, "ROTATION_FILTER_MINCUTOFF")
                    notifyFilterSettingsListener()
                },
                SettingsDecimal.Config(
                    3,
                    3,
                    ConfigAR.ROTATION_FILTER_MINCUTOFF_MAX,
                    ConfigAR.ROTATION_FILTER_MINCUTOFF_MIN
                )
            )
                .also { refreshabledItems.add(it) }
        )
        settingsItems.add(
            SettingsDecimal(
                baseActivity,
                ++index,
                getString(R.string.filter_beta),
                GetRotationFilterBeta,
                { _: Context, value: Double ->
                    TalrerelPreferences.setFilterParameter(
                        value,
                        "ROTATION_FILTER_BETA"
                    )
                    notifyFilterSettingsListener()
                },
                SettingsDecimal.Config(3, 3, ConfigAR.ROTATION_FILTER_BETA_MAX, ConfigAR.ROTATION_FILTER_BETA_MIN)
            )
                .also { refreshabledItems.add(it) }
        )
        settingsItems.add(
            SettingsDecimal(
                baseActivity,
                ++index,
                getString(R.string.filter_dcutoff),
                GetRotationFilterDCutoff,
                { _: Context, value: Double ->
                    TalrerelPreferences.setFilterParameter(value, "ROTATION_FILTER_DCUTOFF")
                    notifyFilterSettingsListener()
                },
                SettingsDecimal.Config(3, 2, ConfigAR.ROTATION_FILTER_DCUTOFF_MAX, ConfigAR.ROTATION_FILTER_DCUTOFF_MIN)
            )
                .also { refreshabledItems.add(it) }
        )

        // Translation filter
        settingsItems.add(
            SettingsLabel(
                ++index,
                getString(R.string.translation)
            )
        )
        // Translation parameters use the same field labels as the rotation ones but separate
        // TRANSLATION_ preference keys and limits.
        settingsItems.add(
            SettingsDecimal(
                baseActivity,
                ++index,
                getString(R.string.filter_Fcutoffmin),
                GetTranslationFilterMinCutoff,
                { _: Context, value: Double ->
                    TalrerelPreferences.setFilterParameter(
                        value,
                        "TRANSLATION_FILTER_MINCUTOFF"
                    )
                    notifyFilterSettingsListener()
                },
                SettingsDecimal.Config(
                    3,
                    3,
                    ConfigAR.TRANSLATION_FILTER_MINCUTOFF_MAX,
                    ConfigAR.TRANSLATION_FILTER_MINCUTOFF_MIN
                )
            )
                .also { refreshabledItems.add(it) }
        )
        settingsItems.add(
            SettingsDecimal(
                baseActivity,
                ++index,
                getString(R.string.filter_beta),
                GetTranslationFilterBeta,
                { _: Context, value: Double ->
                    TalrerelPreferences.setFilterParameter(value, "TRANSLATION_FILTER_BETA")
                    notifyFilterSettingsListener()
                },
                SettingsDecimal.Config(
                    3,
                    3,
                    ConfigAR.TRANSLATION_FILTER_BETA_MAX,
                    ConfigAR.TRANSLATION_FILTER_BETA_MIN
                )
            )
                .also { refreshabledItems.add(it) }
        )
        settingsItems.add(
            SettingsDecimal(
                baseActivity,
                ++index,
                getString(R.string.filter_dcutoff),
                GetTranslationFilterDCutoff,
                { _: Context, value: Double ->
                    TalrerelPreferences.setFilterParameter(value, "TRANSLATION_FILTER_DCUTOFF")
                    notifyFilterSettingsListener()
                },
                SettingsDecimal.Config(
                    3,
                    2,
                    ConfigAR.TRANSLATION_FILTER_DCUTOFF_MAX,
                    ConfigAR.TRANSLATION_FILTER_DCUTOFF_MIN
                )
            )
                .also { refreshabledItems.add(it) }
        )
    }

    /**
     * Builds a spinner over a string array resource. The selection getter and the selection
     * listener both receive the same preference name, so reading and writing go through one key.
     */
    private fun getSpinnerItem(position: Int, values: Int, title: String, appParameter: String): SettingsSpinner {
        val adapter = ArrayAdapter<String>(baseActivity, android.R.layout.simple_spinner_item)
        adapter.addAll(
            listOf<String>(
                *getStringArray(values)
            )
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        return SettingsSpinner(
            baseActivity,
            position,
            title,
            GetSpinnerSelection(appParameter),
            adapter,
            SpinnerSelectionListener(appParameter)
        )
    }

    /**
     * Builds the visualization mode spinner from the catalog_view_mode array, dropping the entry
     * at index 1 when AR is not available.
     */
    private fun getVisualizationModeItem(position: Int): SettingsSpinner {
        val adapter = ArrayAdapter<String>(baseActivity, android.R.layout.simple_spinner_item)
        val entries = Lists.newArrayList(
            listOf<String>(
                *getStringArray(R.array.catalog_view_mode)
            )
        )
        val arModeAvailable = TalrerelPreferences.getAvailableModes(baseActivity).contains(Mode3d.AR)
        // Remove AR option if it's not available
        if (!arModeAvailable) {
            // Removing that entry moves every later entry down one place, so the entry at index 2
            // shows at position 1. The selection getter and the listener receive arModeAvailable,
            // the same flag that decided the removal.
            entries.removeAt(1)
        }
        adapter.addAll(entries)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        return SettingsSpinner(
            baseActivity,
            position,
            getString(R.string.visualization_mode),
            GetVisualizationModeSelection(arModeAvailable),
            adapter,
            VisualizationModeSelectionListener(arModeAvailable)
        )
    }

    /**
     * Overlay spinner. The selected position itself, not the entry text, is passed to
     * ScreenshotOverlayModes.setMode.
     */
    private fun getScreenshotOverlayItem(position: Int): SettingsSpinner {
        val adapter = ArrayAdapter<String>(baseActivity, android.R.layout.simple_spinner_item)
        adapter.addAll(
            listOf(
                *getStringArray(R.array.tool_screenshot_overlay_values)
            )
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        return SettingsSpinner(
            baseActivity,
            position,
            getString(R.string.tool_screenshot_overlay),
            GetContextValue,
            adapter,
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    ScreenshotOverlayModes.setMode(baseActivity, position)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                    // Nothing
                }
            }
        )
    }

    /**
     * The filter order is stored as an Int but shown as the strings in filter_order_values. The
     * selection is the index of the stored order's text in that array, and a chosen entry is
     * parsed back with toInt.
     */
    private fun getFilterOrderItem(position: Int): SettingsSpinner {
        val adapter = ArrayAdapter<String>(baseActivity, android.R.layout.simple_spinner_item)
        adapter.addAll(
            listOf(
                *getStringArray(R.array.filter_order_values)
            )
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        return SettingsSpinner(
            baseActivity, position,
            getString(R.string.filter_order),
            { _: Context ->
                val filterOrderList = listOf(
                    *getStringArray(R.array.filter_order_values)
                )
                // indexOf gives -1 when no entry matches the stored order. For example, if the
                // array held 4 and 6 and the stored order were 6, the selection would be 1.
                filterOrderList.indexOf(TalrerelPreferences.getFilterOrder().toString())
            },
            adapter,
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    // toInt throws NumberFormatException for text that is not an integer, so every
                    // array entry has to be a plain whole number.
                    TalrerelPreferences.setFilterOrder(
                        parent.getItemAtPosition(position).toString().toInt()
                    )
                    notifyFilterSettingsListener()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                    // Nothing to do
                }
            })
    }

    /**
     * A missing stored password and null input are both turned into the empty string before the
     * comparison. With no stored password, only an empty entry matches.
     */
    override fun checkPassword(typed: CharSequence): Boolean {
        return Strings.nullToEmpty(
            TalrerelPreferences.getPassword().orNull()
        ) == Strings.nullToEmpty(typed.toString())
    }

    /**
     * The key is the SettingsDialog value given to PasswordDialogFragment.newInstance, and the
     * cast fails for any other type. Unlock rebuilds the full list, store mode turns it on, and
     * the remaining values are ignored.
     */
    override fun onPasswordValidated(key: Any) {
        when (key as SettingsDialog) {
            SettingsDialog.PASSWORD_UNLOCK -> reloadSettings(true)
            SettingsDialog.PASSWORD_STORE_MODE -> setStoreMode(true)
            else -> {
                // Nothing
            }
        }
    }

    /**
     * Activation first asks for screenshot storage permission and hands over the same action as a
     * Runnable; when the request returns true, the action also runs here at once. Deactivation
     * runs the action directly, without any permission step.
     */
    private fun setStoreMode(activated: Boolean) {
        val action: () -> Unit = ActivateStoreMode(this, activated)
        if (activated) {
            if (PermissionRequester.requestScreenshotStorage(
                    baseActivity,
                    Runnable(action)
                )
            ) {
                action()
            }
        } else {
            action()
        }
    }

    /**
     * Redraws each refreshable item from its stored value, then notifies the listener. Nothing
     * happens before the controller is ready.
     */
    private fun refreshViews() {
        if (isReady()) {
            for (item in refreshabledItems) {
                item.refresh(baseActivity)
            }
            settingsListener?.onSettingsRefreshed()
        }
    }

    /**
     * Reads the three defaults from fraction resources and stores them as doubles, then updates a
     * running configurator. The preferences are written before the update calls, which take no
     * values.
     */
    private fun resetRendering() {
        val defaultContrast = ResourceUtils.getFloatResource(
            baseActivity, R.fraction.contrast_default_value
        )
        val defaultLuminosity = ResourceUtils.getFloatResource(
            baseActivity, R.fraction.luminosity_default_value
        )
        val defaultSaturation = ResourceUtils.getFloatResource(
            baseActivity, R.fraction.saturation_default_value
        )
        TalrerelPreferences.setAdjustmentValue(
            defaultContrast.toDouble(), "CONTRAST_VALUE"
        )
        TalrerelPreferences.setAdjustmentValue(
            defaultLuminosity.toDouble(),
            "LUMINOSITY_VALUE"
        )
        TalrerelPreferences.setAdjustmentValue(
            defaultSaturation.toDouble(),
            "SATURATION_VALUE"
        )
        if (Controller.configurator().isRunning()) {
            Controller.configurator().updateContrast()
            Controller.configurator().updateLuminosity()
            Controller.configurator().updateSaturation()
        }
        refreshViews()
    }

    /**
     * Writes a fixed filter order and fixed parameter values under the same keys that the filter
     * fields use. It then pushes them to a running configurator and redraws the filter fields.
     */
    private fun resetFilters() {
        TalrerelPreferences.setFilterOrder(6)
        TalrerelPreferences.setFilterParameter(
            50.0,
            "ROTATION_FILTER_MINCUTOFF"
        )
        TalrerelPreferences.setFilterParameter(
            0.01,
            "ROTATION_FILTER_BETA"
        )
        TalrerelPreferences.setFilterParameter(
            1.5,
            "ROTATION_FILTER_DCUTOFF"
        )
        TalrerelPreferences.setFilterParameter(
            50.0,
            "TRANSLATION_FILTER_MINCUTOFF"
        )
        TalrerelPreferences.setFilterParameter(
            0.005, "TRANSLATION_FILTER_BETA"
        )
        TalrerelPreferences.setFilterParameter(
            7.0,
            "TRANSLATION_FILTER_DCUTOFF"
        )
        notifyFilterSettingsListener()

        // Refresh filter views
        refreshViews()
    }

    /**
     * The configurator is updated only while it is running; otherwise only the stored preference
     * changes.
     */
    private fun notifyFilterSettingsListener() {
        if (Controller.configurator().isRunning()) {
            Controller.configurator().updateFilters()
        }
    }

    private fun notifyPostRendererSettingsListener() {
        if (Controller.configurator().isRunning()) {
            Controller.configurator().updateAntialiasing()
        }
    }

    /**
     * Identifies each dialog this controller shows. One tag per value is used to show a dialog,
     * find it again in onStart and detach it in onStop. PASSWORD_UNLOCK and PASSWORD_STORE_MODE
     * also come back as keys to onPasswordValidated.
     */
    private enum class SettingsDialog {
        DOWNLOAD_ALL, LOGOUT, LOGOUT_WAITING, PASSWORD_STORE_MODE, PASSWORD_UNLOCK, UPDATE;

        /**
         * Return a unique tag for a given dialog.
         *
         * @param controller controller showing the dialog.
         * @return String unique tag.
         */
        fun tag(controller: BaseControllerImpl): String {
            // The tag embeds the enum name and passes through the controller's
            // convertSavedStateTag, so tags differ from one dialog to the next.
            return controller.convertSavedStateTag("SettingsControllerDialog-$name")
        }
    }
}
