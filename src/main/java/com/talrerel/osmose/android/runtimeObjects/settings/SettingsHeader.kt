/*
 * Adds the title to a settings row's type-and-position equality, so two headers match only when
 * their titles also match.
 */
package com.talrerel.osmose.android.runtimeObjects.settings

/**
 * The title row of a settings section.
 */
class SettingsHeader(position: Int, val title: String) : SettingsItem(FieldType.HEADER, position) {

    override fun equals(other: Any?): Boolean =
        super.equals(other) && other is SettingsHeader && title == other.title

    /**
     * Mixes the title into the base hash, keeping it consistent with equals.
     */
    override fun hashCode(): Int = 31 * super.hashCode() + title.hashCode()
}
