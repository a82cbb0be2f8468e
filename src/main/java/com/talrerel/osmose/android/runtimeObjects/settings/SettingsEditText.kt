package com.talrerel.osmose.android.runtimeObjects.settings

import android.content.Context
import com.talrerel.osmose.core.utils.BaseUtils

/**
 * A settings item holding a text value.
 */
class SettingsEditText
    (
        initContext: Context, position: Int,
        /* The label text */
        val label: String,
        /* Whether or not this is a password field */
        val isPassword: Boolean,
        /* Provider of the value */
        private val value: (context: Context) -> String,
        /* Called when the value changes */
        changeListener: (context: Context, value: String) -> Unit
) : SettingsItem(SettingsItem.FieldType.EDIT_TEXT, position) {

    /**
     * Cached value
     */
    var cachedValue: String? = value(initContext)

    /**
     * Listener for the value change
     */
    val listener: (context: Context, value: String) -> Unit = { context, newValue ->
        changeListener(context, newValue)
        cachedValue = value(context)
    }

    override fun refresh(context: Context) {
        // Re-reads the provider rather than keeping what the listener last received, so a change
        // made elsewhere shows after refresh.
        this.cachedValue = value(context)
    }

    override fun equals(other: Any?): Boolean {
        return if (!super.equals(other)) {
            false
        } else if (other !is SettingsEditText) {
            false
        } else if (this.label != other.label) {
            false
        } else if (this.value !== other.value) {
            // The provider is compared by reference, so only items sharing the same function
            // instance are equal.
            false
        } else {
            this.listener == other.listener
        }
    }

    // Mirrors equals: label, provider and listener on top of the base hash; isPassword is left out
    // of both.
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = BaseUtils.combineHash(result, this.label)
        result = BaseUtils.combineHash(result, this.value)
        return BaseUtils.combineHash(result, this.listener)
    }
}
