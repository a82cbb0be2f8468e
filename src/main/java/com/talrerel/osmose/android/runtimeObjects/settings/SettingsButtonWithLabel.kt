/*
 * Describes a settings row showing a label with an icon next to a button, typed BUTTON_WITH_LABEL
 * on SettingsItem. Equality and hashing extend the base item's with label, button text and
 * listener.
 */
package com.talrerel.osmose.android.runtimeObjects.settings

import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.view.View
import com.talrerel.osmose.core.utils.BaseUtils

class SettingsButtonWithLabel(
    position: Int,
    val label: String,
    @param:DrawableRes val labelIcon: Int,
    @param:ColorRes val labelIconColor: Int,
    val buttonText: String,
    val buttonListener: View.OnClickListener,
    val isButtonEnabled: Boolean
) : SettingsItem(SettingsItem.FieldType.BUTTON_WITH_LABEL, position) {

    override fun equals(other: Any?): Boolean {
        // The base check runs first. labelIcon, labelIconColor and isButtonEnabled are never
        // compared, so rows differing only there count as equal.
        if (!super.equals(other)) return false

        if (other == null || other !is SettingsButtonWithLabel) return false

        if (label != other.label) return false

        // Listeners are compared with ==, so without their own equals they match only as the same
        // instance.
        return buttonText == other.buttonText &&
                (buttonListener == other.buttonListener)
    }

    override fun hashCode(): Int = BaseUtils.hash(
        BaseUtils.hash(
            BaseUtils.hash(super.hashCode(), label),
            buttonText
        ),
        buttonListener
    )
}
