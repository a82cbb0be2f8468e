/*
 * Wraps a boolean setting for a switch row and caches its value, read from the getter at
 * construction, on refresh and after each check change. The listener below runs the caller's
 * callback first and then re-reads the getter, so cachedValue follows whatever the callback
 * stored.
 */
package com.talrerel.osmose.android.runtimeObjects.settings

import android.content.Context
import android.widget.CompoundButton

/**
 * Our Switch Wrapper Item.
 *
 * @property label The label text
 * @property value The value getter
 * @property changeListener The change listener
 */
internal class SettingsSwitch(
    initContext: Context,
    position: Int,
    val label: String,
    private val value: (Context) -> kotlin.Boolean,
    changeListener: (CompoundButton, kotlin.Boolean) -> Unit
): SettingsItem(FieldType.SWITCH, position) {

    override fun refresh(context: Context) {
        cachedValue= value(context)
    }

    /**
     * The Cached Value
     */
    internal var cachedValue: kotlin.Boolean = value(initContext)

    /**
     * Inside this object, changeListener means the constructor's lambda, not this property, so
     * each check change is forwarded to the caller.
     */
    internal val changeListener: CompoundButton.OnCheckedChangeListener = object : android.widget.CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: android.widget.CompoundButton, isChecked: kotlin.Boolean) {
            changeListener(buttonView, isChecked)
            // Re-read after the callback so the cache picks up the value it just wrote.
            cachedValue = value(buttonView.context)
        }

    }

    /**
     * Computes equality with another object.
     */
    final override fun equals(other: kotlin.Any?): kotlin.Boolean = when {
        super.equals(other).not()              -> false
        other !is SettingsSwitch               -> false
        label != other.label                   -> false
        // Getters are compared by reference, so separate lambdas with the same behaviour make two
        // switches unequal.
        value !== other.value                  -> false
        changeListener != other.changeListener -> false
        else                                   -> true
    }

    /**
     * Our Hash method.
     */
    override fun hashCode(): kotlin.Int {
        return 31 * (31 * (31 * super.hashCode() + label.hashCode()) + value.hashCode()) + changeListener.hashCode()
    }
}
