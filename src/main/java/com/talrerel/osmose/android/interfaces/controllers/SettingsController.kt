package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.android.runtimeObjects.settings.SettingsItem
import java.io.Serializable

/**
 * The settings controller: it builds the list of settings rows (kept empty while store mode is on
 * until the password is given), tells its listener of changes and scrolls to marked sections.
 * The fragment's forms (load, getItems, selectSection, ...) reach the same members.
 */
interface SettingsController : BaseController {

    /** Where the settings are shown. */
    annotation class SettingsDisplayMode {
        companion object {
            const val ACTIVITY = 0
            const val FRAGMENT = 1
        }
    }

    /** How the settings list looks: full screen, or beside the 3D view. */
    enum class DisplayMode {
        ACTIVITY,
        VISUALIZATION
    }

    /** The sections a caller can open the settings at. */
    enum class SettingsSectionMarker : Serializable {
        ECOLIX_ACCOUNT
    }

    /** The screen showing the settings rows. */
    interface SettingsListener {
        /** The rows of a section to bring into view: its first row, then the row to select. */
        fun onSectionChanged(from: SettingsItem, to: SettingsItem)

        /** A row's value changed. */
        fun onItemRefreshed(item: SettingsItem)

        /** The settings changed as a whole. */
        fun onSettingsChanged()

        fun scrollToItems(from: SettingsItem, to: SettingsItem) = onSectionChanged(from, to)

        fun onSettingChanged(item: SettingsItem) = onItemRefreshed(item)

        /** The rows re-read their values. */
        fun onSettingsRefreshed() {}
    }

    fun setSettingsListener(settingsListener: SettingsListener?)

    /** Builds the rows (empty while store mode is on, with the unlock password asked). */
    fun requestSettings()

    fun scrollTo(marker: SettingsSectionMarker)

    @SettingsDisplayMode
    fun displayMode(): Int

    fun settingsItems(): List<SettingsItem>

    fun isLoaded(): Boolean = settingsItems().isNotEmpty()

    /** Makes the controller ready to show its rows. */
    fun initController()

    fun load() {
        initController()
        requestSettings()
    }

    fun setListener(listener: SettingsListener?) = setSettingsListener(listener)

    fun getItems(): List<SettingsItem> = settingsItems()

    fun selectSection(section: SettingsSectionMarker) = scrollTo(section)

    fun getDisplayMode(): DisplayMode =
        if (displayMode() == SettingsDisplayMode.ACTIVITY) DisplayMode.ACTIVITY else DisplayMode.VISUALIZATION

    /** The screen is shown again: the rows are built again, so they show the values kept now. */
    fun resume() = requestSettings()
}
