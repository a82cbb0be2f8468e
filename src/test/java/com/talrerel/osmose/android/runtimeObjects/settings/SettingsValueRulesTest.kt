/*
 * Exercises three settings rows and the decimal parser without putting any view on screen. Each
 * row is built with a getter lambda and a setter lambda over a local variable that acts as the
 * store. The test calls the row's listener or change listener directly.
 */
package com.talrerel.osmose.android.runtimeObjects.settings

import android.content.Context
import android.widget.SeekBar
import com.talrerel.osmose.android.adapters.SettingsAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The settings' value rules: a slider maps the bar's integer progress onto its range in 0.01
 * steps, rounded half-up to two places, and every row re-reads its stored value after a change.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsValueRulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun sliderProgressBecomesRoundedValueAndCacheFollowsTheStore() {
        var stored = -0.3
        val received = ArrayList<Double>()
        // The range runs from -0.3 to 1.0. The setter records each value it receives and keeps it
        // as the value the getter returns.
        val slider = SettingsSlider(context, 3, "Luminosity", -0.3, 1.0, { stored }) { _, v ->
            received.add(v)
            stored = v
        }
        val bar = SeekBar(context)
        // Progress 37 gives -0.3 + 0.37 = 0.07, and progress 130 gives -0.3 + 1.30 = 1.0, the top
        // of the range.
        slider.changeListener.onProgressChanged(bar, 37, true)
        slider.changeListener.onProgressChanged(bar, 130, true)

        assertEquals(listOf(0.07, 1.0), received)
        assertEquals(1.0, slider.cachedSelection, 0.0)
    }

    @Test
    fun typedDecimalKeepsItsDigitsAndStaysWithinBounds() {
        val config = SettingsDecimal.Config(2, 3, java.math.BigDecimal(99), java.math.BigDecimal.ONE)
        // A comma is read as the decimal point, so "1,255" rounds half-up to 1.26. 250 is clamped
        // to 99 and 0.2 to 1, the config's upper and lower values, and each result is shown with
        // two places. Text that is not a number yields an absent value.
        assertEquals("1.26", SettingsAdapter.fitDecimal("1,255", config).get().toPlainString())
        assertEquals("99.00", SettingsAdapter.fitDecimal("250", config).get().toPlainString())
        assertEquals("1.00", SettingsAdapter.fitDecimal("0.2", config).get().toPlainString())
        assertEquals(false, SettingsAdapter.fitDecimal("abc", config).isPresent)
    }

    @Test
    fun decimalAndTextRowsKeepWhatTheStoreHoldsAfterTheirListener() {
        var storedDecimal = 1.0
        // The store keeps two places, whatever the row was given.
        val decimal = SettingsDecimal(context, 1, "Coefficient", { storedDecimal },
            { _, v -> storedDecimal = Math.round(v * 100) / 100.0 },
            SettingsDecimal.Config(2, 3, java.math.BigDecimal(99), java.math.BigDecimal.ONE))
        decimal.listener(context, 1.257)
        // The row caches what the store holds, 1.26, not the 1.257 given to the listener.
        assertEquals(1.26, decimal.cachedValue.toDouble(), 0.0)

        var storedText = ""
        val text = SettingsEditText(context, 2, "Login", false, { storedText }, { _, v -> storedText = v.trim() })
        text.listener(context, " seller ")
        // The text row likewise caches the trimmed text the store kept.
        assertEquals("seller", text.cachedValue)
    }
}
