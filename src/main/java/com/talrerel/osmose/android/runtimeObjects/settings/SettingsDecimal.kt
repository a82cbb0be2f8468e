/*
 * Presents a numeric setting as a BigDecimal while reading and writing it through Double
 * callbacks. The constructor and refresh pull the current value from the provider. The listener
 * first passes the edited value to the change callback and then re-reads the provider, so the
 * cache shows what was stored rather than what was typed. Config carries the digit and range
 * limits with value equality, and item equality builds on the base item's check.
 */
package com.talrerel.osmose.android.runtimeObjects.settings

import android.content.Context
import com.talrerel.osmose.core.utils.BaseUtils
import java.math.BigDecimal

/**
 * A settings item holding a [BigDecimal] value.
 */
class SettingsDecimal
    (
        initContext: Context, position: Int,
        /* The label text */
        val label: String,
        /* Provider of the value */
        private val value: (context: Context) -> Double,
        /* Called when the value changes */
        changeListener: (context: Context, value: Double) -> Unit,
        val configuration: Config
) : SettingsItem(SettingsItem.FieldType.DECIMAL, position) {

    /**
     * Cached value
     */
    var cachedValue: BigDecimal = BigDecimal(value(initContext))

    /**
     * Listener for the value change
     */
    val listener: (context: Context, value: Double) -> Unit = { context, newValue ->
        changeListener(context, newValue)
        cachedValue = BigDecimal(value(context))
    }


    override fun refresh(context: Context) {
        // BigDecimal(Double) keeps the exact binary value, so a provider returning 0.1 caches
        // 0.1000000000000000055511151231257827021181583404541015625, not 0.1.
        this.cachedValue = BigDecimal(value(context))
    }


    // Holds the digit counts before and after the decimal point and the bounds; equals and
    // hashCode compare these by value, so equal configs hash alike.
    class Config(
            internal val digitsAfter: Int,
            internal val digitsBefore: Int,
            internal val maxValue: BigDecimal,
            internal val minValue: BigDecimal
    ) {
        override fun equals(other: Any?): Boolean {
            return if (this === other) {
                true
            } else if (other !is Config) {
                false
            } else if (!BaseUtils.areEqual(this.digitsAfter, other.digitsAfter)) {
                false
            } else if (!BaseUtils.areEqual(this.digitsBefore, other.digitsBefore)) {
                false
            } else if (!BaseUtils.areEqual(this.maxValue, other.maxValue)) {
                false
            } else {
                BaseUtils.areEqual(this.minValue, other.minValue)
            }
        }

        override fun hashCode(): Int {
            // Fields are folded in the same order that equals checks them, so two Configs that
            // equals accepts give combineHash identical inputs.
            var result = 0
            result = BaseUtils.combineHash(result, this.digitsAfter)
            result = BaseUtils.combineHash(result, this.digitsBefore)
            result = BaseUtils.combineHash(result, this.maxValue)
            result = BaseUtils.combineHash(result, this.minValue)
            return result
        }
    }

    override fun equals(other: Any?): Boolean {
        return if (!super.equals(other)) {
            false
        } else if (other !is SettingsDecimal) {
            false
        } else if (this.label != other.label) {
            false
        } else if (this.value !== other.value) {
            false
        } else if (this.configuration !== other.configuration) {
            false
        } else {
            this.listener == other.listener
        }
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = BaseUtils.combineHash(result, this.label)
        result = BaseUtils.combineHash(result, this.value)
        result = BaseUtils.combineHash(result, this.configuration)
        return BaseUtils.combineHash(result, this.listener)
    }
}
