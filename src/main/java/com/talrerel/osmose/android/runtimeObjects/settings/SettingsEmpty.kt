package com.talrerel.osmose.android.runtimeObjects.settings

/**
 * An empty settings item.
 */
class SettingsEmpty(position: Int) : SettingsItem(SettingsItem.FieldType.EMPTY, position)
