/*
 * Describes a settings row of up to three buttons, each a label with a click listener. The first
 * is fixed at construction and the second is set through setSecondButton. The third can be filled
 * only by assigning its public properties directly. Equality and hashing cover the base item plus
 * all six values.
 */
package com.talrerel.osmose.android.runtimeObjects.settings

import android.view.View
import com.talrerel.osmose.core.utils.BaseUtils

class SettingsButtons(
    position: Int,
    val button1: String,
    val button1Listener: View.OnClickListener
) : SettingsItem(SettingsItem.FieldType.BUTTONS, position) {
    /**
     * The second and third buttons stay null until assigned.
     */
    var button2: String? = null
    var button2Listener: View.OnClickListener? = null
    var button3: String? = null
    var button3Listener: View.OnClickListener? = null

    /**
     * Assigns label and listener together, so this call never leaves the second button half set.
     */
    fun setSecondButton(label: String, clickListener: View.OnClickListener) {
        button2 = label
        button2Listener = clickListener
    }

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false

        if (other == null || other !is SettingsButtons) return false

        // areEqual is used for every pair, including the nullable pairs of buttons two and three.
        if (!BaseUtils.areEqual(button1, other.button1)) return false
        if (!BaseUtils.areEqual(button1Listener, other.button1Listener)) return false
        if (!BaseUtils.areEqual(button2, other.button2)) return false
        if (!BaseUtils.areEqual(button2Listener, other.button2Listener)) return false
        if (!BaseUtils.areEqual(button3, other.button3)) return false
        return BaseUtils.areEqual(button3Listener, other.button3Listener)
    }

    /**
     * Folds the base hash and the six values in the same order equals checks them.
     */
    override fun hashCode(): Int = BaseUtils.hash(
        BaseUtils.hash(
            BaseUtils.hash(
                BaseUtils.hash(
                    BaseUtils.hash(
                        BaseUtils.hash(super.hashCode(), button1),
                        button1Listener
                    ),
                    button2
                ),
                button2Listener
            ),
            button3
        ),
        button3Listener
    )
}
