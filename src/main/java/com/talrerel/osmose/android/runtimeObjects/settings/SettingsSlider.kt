package com.talrerel.osmose.android.runtimeObjects.settings

import android.content.Context
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Our Slider Widget Wrapper.
 *
 * @property label The label
 * @property minimumValue The slider's minimum value
 * @property maximumValue The slider's maximum value
 * @property selection The selection getter
 * @property rawChangeListener The onChanged Listener
 */
internal class SettingsSlider(
    initContext: Context,
    position: Int,
    val label: String,
    var minimumValue: kotlin.Double,
    var maximumValue: kotlin.Double,
    private val selection: (Context) -> kotlin.Double,
    internal val rawChangeListener: (slider: SettingsSlider, value: kotlin.Double) -> Unit
): SettingsItem(FieldType.SLIDER, position) {

    /**
     * Set us with a new selection
     */
    override fun refresh(context: Context) {
        cachedSelection = selection(context)
    }

    /**
     * The step size for this slider.
     */
    internal var stepSize: kotlin.Double = 0.01

    /**
     * The number of decimal places for this slider.
     */
    internal var decimalPlaces = 2

    /**
     * The cached selection.
     */
    internal var cachedSelection: kotlin.Double = selection(initContext)

    /**
     * One listener object per slider; equals and hashCode compare it by identity.
     */
    internal val changeListener = object : android.widget.SeekBar.OnSeekBarChangeListener {

        /**
         * Notification that the progress level has changed. Clients can use the fromUser parameter to distinguish user-initiated changes from those that occurred programmatically.
         *
         * @param seekBar  The SeekBar whose progress has changed
         * @param progress The current progress level. This will be in the range 0..max where max was set by setMax(int). (The default value for max is 100.)
         * @param fromUser True if the progress change was initiated by the user.
         */
        override fun onProgressChanged(seekBar: android.widget.SeekBar, progress: Int, fromUser: Boolean) {
            // Maps the bar's integer progress onto the value range, e.g. progress 37 with step
            // 0.01 and minimum 0.5 gives 0.87.
            val raw = progress.toDouble() * stepSize + minimumValue
            // BigDecimal(raw) keeps the exact binary value, such as 0.8699999…, so rounding
            // half-up to decimalPlaces brings it back to 0.87 before it reaches the listener.
            val rounded =
                    BigDecimal(raw).setScale(decimalPlaces, RoundingMode.HALF_UP).toDouble()

            // The listener gets the rounded value; it runs before the cache is re-read so the
            // cache can see whatever it stored.
            this@SettingsSlider.rawChangeListener(
                    this@SettingsSlider,
                     rounded
            )
            // Re-read through selection rather than keeping rounded, so the cache matches the
            // source the getter reads.
            cachedSelection = selection(seekBar.context)
        }

        /**
         * Notification that the user has started a touch gesture. Clients may want to use this to disable advancing the seekbar.
         *
         * @param seekBar The SeekBar in which the touch gesture began
         */
        override fun onStartTrackingTouch(seekBar: android.widget.SeekBar) {
        }

        /**
         * Notification that the user has finished a touch gesture. Clients may want to use this to re-enable advancing the seekbar.
         *
         * @param seekBar The SeekBar in which the touch gesture began
         */
        override fun onStopTrackingTouch(seekBar: android.widget.SeekBar) {
        }

    }

    /**
     * Computes equality with another object.
     */
    override fun equals(other: kotlin.Any?): kotlin.Boolean = when {
        super.equals(other).not()      -> false
        other !is SettingsSlider -> false
        label != other.label           -> false
        // Lambdas compare by reference, so two sliders built with separate but identical getters
        // are unequal.
        selection !== other.selection  -> false
        // The anonymous object has no equals of its own, so this holds only when both sides share
        // this very instance.
        changeListener != other.changeListener -> false
        else                           -> true
    }

    /**
     * Our Hash method.
     */
    override fun hashCode(): kotlin.Int {
        // Mixes the same fields equals checks; minimum and maximum stay out of both.
        return 31 * (31 * (31 * super.hashCode() + label.hashCode()) + selection.hashCode()) + changeListener.hashCode()
    }
}
