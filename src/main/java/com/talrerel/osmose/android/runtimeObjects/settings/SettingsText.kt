/*
 * Holds a fixed label and text for a read-only settings row, with no getter or listener, so
 * equality and hashing rest only on the base item, label and value.
 */
package com.talrerel.osmose.android.runtimeObjects.settings

/**
 * Our Text Wrapper Item.
 */
internal class SettingsText(
    position: Int,
    val label: String,
    val value: String
): SettingsItem(FieldType.TEXT_VALUE, position) {

    /**
     * Computes equality with another object.
     */
    final override fun equals(other: kotlin.Any?): kotlin.Boolean = when {
        super.equals(other).not()  -> false
        other !is SettingsText     -> false
        label != other.label       -> false
        value != other.value       -> false
        else                       -> true
    }

    /**
     * Our Hash method.
     */
    override fun hashCode(): kotlin.Int {
        // Folds the base hash, then label, then value, each step multiplied by 31.
        return 31 * (31 * super.hashCode() + label.hashCode()) + value.hashCode()
    }
}
