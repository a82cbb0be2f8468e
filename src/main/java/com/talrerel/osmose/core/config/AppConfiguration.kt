package com.talrerel.osmose.core.config

import com.talrerel.osmose.core.datalayer.DataLayer

/**
 * The app's settings that the server sends with the catalogue version: whether the advanced
 * (rendering) settings are offered, the pro features (price management), several furnitures in
 * one 3D scene, the project name asked on saving, the user's captures (photos) in 3D, the web link
 * shown in 3D, workspaces and capture sharing, and the 3D screen's tools (bookmarks, datasheet, album,
 * navigation). Each is off when the server leaves it out.
 */
class AppConfiguration(
    @JvmField val displayAdvancedSettings: Boolean,
    @JvmField val enableProApp: Boolean,
    @JvmField val enableMultimeuble: Boolean,
    private val askProjectName: Boolean,
    @JvmField val enableUserCaptures: Boolean,
    @JvmField val displayWebLinkIn3d: Boolean,
    @JvmField val enableWorkspaces: Boolean,
    @JvmField val enableCaptureSharing: Boolean,
    @JvmField val enableConfiguratorBookmarks: Boolean,
    @JvmField val enableConfiguratorDatasheet: Boolean,
    @JvmField val enableConfiguratorAlbum: Boolean,
    @JvmField val enableConfiguratorNavigation: Boolean
) {
    /** The settings (this object, under the name the settings screen uses). */
    fun getSettings(): AppConfiguration = this

    /** The settings (this object, under the name the 3D screens use). */
    fun options(): AppConfiguration = this

    fun askProjectName(): Boolean = askProjectName

    companion object {
        /** The settings of the catalogue downloaded last. */
        @JvmStatic
        fun instance(): AppConfiguration = DataLayer.instance().dataProvider.cached().versionProvider().appConfiguration()
    }
}
