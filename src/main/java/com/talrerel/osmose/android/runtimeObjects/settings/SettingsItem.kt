package com.talrerel.osmose.android.runtimeObjects.settings

import android.content.Context
import com.talrerel.osmose.core.utils.BaseUtils

/**
 * One row of the settings list. Rows are equal when their type and position are; each kind adds
 * its own fields on top.
 */
abstract class SettingsItem(val fieldType: FieldType, val position: Int) {

    /** Re-reads the value this row shows; rows without a value have nothing to read. */
    open fun refresh(context: Context) {}

    override fun equals(other: Any?): Boolean =
        other is SettingsItem && fieldType == other.fieldType && position == other.position

    override fun hashCode(): Int = BaseUtils.hash(fieldType, position)

    enum class FieldType {
        EMPTY,
        HEADER,
        LABEL,
        TEXT_VALUE,
        SWITCH,
        SLIDER,
        SPINNER,
        DECIMAL,
        EDIT_TEXT,
        BUTTONS,
        BUTTON_WITH_LABEL
    }
}
