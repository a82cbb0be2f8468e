package com.talrerel.osmose.android.runtimeObjects.settings

/**
 * A label row inside a settings section (a sub-title such as a catalog name).
 */
class SettingsLabel(position: Int, val label: String) : SettingsItem(FieldType.LABEL, position) {

    override fun equals(other: Any?): Boolean =
        super.equals(other) && other is SettingsLabel && label == other.label

    override fun hashCode(): Int = 31 * super.hashCode() + label.hashCode()
}
