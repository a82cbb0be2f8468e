/*
 * Turns SettingsItem objects into rows that all use one settings layout, plus spacer rows sized by
 * a height. Binding hides every view of the layout, then shows only the views the item's kind
 * needs through the show() extension. For interactive kinds, binding detaches the listeners, sets
 * the cached value and reattaches them, so setting a value while binding does not report a user
 * change. Highlighting compares selectedIndex with the bound position. Decimal input is parsed and
 * clamped by fitDecimal when the user presses Done or focus leaves the field.
 */
package com.talrerel.osmose.android.adapters

import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import com.google.common.base.Optional
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsButtonWithLabel
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsButtons
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsDecimal
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsEditText
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsHeader
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsItem
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsLabel
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsSlider
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsSpinner
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsSwitch
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsText
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.items.BaseRecyclerItem
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder
import eu.davidea.flexibleadapter.FlexibleAdapter
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Shows the settings rows: one row layout whose views are shown by the row's kind, and spacer
 * rows of a given height.
 */
class SettingsAdapter(fragment: Fragment) : AbstractAdapter<SettingsAdapter.Item>(fragment) {

    /** The row of the section scrolled to, highlighted until another is selected. */
    @JvmField
    var selectedSection: Optional<Int> = Optional.absent()

    /**
     * -1 means no row is highlighted. Only setSelectedIndex changes it.
     */
    private var selectedIndex = -1

    fun toItem(item: SettingsItem): Item = Item(item)

    /** A spacer row at the top of the list. */
    fun createHeaderItem(): Item = Item(this, 0)

    fun insertItem(position: Int, item: Item) {
        addItem(position, item)
    }

    fun refreshItem(position: Int) {
        notifyItemChanged(position)
    }

    /**
     * For example, moving from 2 to 5 rebinds rows 2 and 5. The first call, with previous at -1,
     * rebinds only the new row. The position is not checked against the item count.
     */
    fun setSelectedIndex(position: Int) {
        val previous = selectedIndex
        selectedIndex = position
        if (previous >= 0) {
            notifyItemChanged(previous)
        }
        notifyItemChanged(position)
    }

    /**
     * Every field is nullable because the spacer layout lacks these ids. bind uses !! on each view
     * it shows, so item_settings must contain all of them.
     */
    class Holder(view: View, adapter: FlexibleAdapter<*>) : AbstractViewHolder(view, adapter) {
        val header: TextView? = view.findViewById(R.id.item_settings_header)
        val label: TextView? = view.findViewById(R.id.item_settings_label)
        val icon: ImageView? = view.findViewById(R.id.item_settings_icon)
        val value: TextView? = view.findViewById(R.id.item_settings_value)
        val switch: CompoundButton? = view.findViewById(R.id.item_settings_switch)
        val slider: SeekBar? = view.findViewById(R.id.item_settings_slider)
        val spinner: Spinner? = view.findViewById(R.id.item_settings_spinner)
        val input: EditText? = view.findViewById(R.id.item_settings_input)
        val button1: Button? = view.findViewById(R.id.item_settings_button1)
        val button2: Button? = view.findViewById(R.id.item_settings_button2)
        val button3: Button? = view.findViewById(R.id.item_settings_button3)
    }

    /**
     * A settings row, or (built with a height) a spacer row. Rows are equal when their settings
     * items are.
     */
    class Item : BaseRecyclerItem<SettingsItem, Holder> {
        /**
         * Settings rows keep 0; only spacer rows use it.
         */
        private val height: Int

        constructor(item: SettingsItem) : super(item) {
            height = 0
        }

        constructor(adapter: SettingsAdapter, height: Int) : super(false, R.layout.item_settings_space) {
            this.height = height
        }

        override fun getLayoutRes(): Int =
            if (isPlaceholder) R.layout.item_settings_space else R.layout.item_settings

        override fun createPlaceholderHolder(adapter: FlexibleAdapter<*>, view: View): Holder = Holder(view, adapter)

        override fun createContentHolder(adapter: FlexibleAdapter<*>, view: View): Holder = Holder(view, adapter)

        override fun bindViewHolder(
            adapter: FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible<*>>,
            holder: Holder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            if (isPlaceholder) {
                // The params are reassigned after the height change so the view applies it.
                val params = holder.itemView.layoutParams
                params.height = height
                holder.itemView.layoutParams = params
                return
            }
            // Assumes the row is shown by a SettingsAdapter; any other adapter throws
            // ClassCastException.
            val settingsAdapter = adapter as SettingsAdapter
            // Set on every bind, so a recycled view cannot keep another row's highlight.
            holder.itemView.isActivated = settingsAdapter.selectedIndex == position
            bind(holder, content())
        }
    }

    companion object {

        /**
         * The value typed in a decimal row, or absent when it is not a number: it keeps the row's
         * digits after the point (rounded half-up) and is brought back within its bounds.
         */
        @JvmStatic
        fun fitDecimal(typed: String, configuration: SettingsDecimal.Config): Optional<BigDecimal> {
            // Accepts a comma as the decimal point and ignores surrounding spaces, so " 3,456 "
            // parses as 3.456. Blank or non-numeric text returns absent.
            val parsed = try {
                BigDecimal(typed.trim().replace(',', '.'))
            } catch (e: NumberFormatException) {
                return Optional.absent()
            }
            // With digitsAfter 1, 3.456 becomes 3.5. If maxValue is 3, the result is 3.0. The
            // bounds are rounded to the same scale, so the result always has digitsAfter digits.
            var value = parsed.setScale(configuration.digitsAfter, RoundingMode.HALF_UP)
            if (value > configuration.maxValue) {
                value = configuration.maxValue.setScale(configuration.digitsAfter, RoundingMode.HALF_UP)
            }
            if (value < configuration.minValue) {
                value = configuration.minValue.setScale(configuration.digitsAfter, RoundingMode.HALF_UP)
            }
            return Optional.of(value)
        }

        /**
         * Shows the cached value at the row's scale, without exponent notation: a value of 1E+3
         * with 0 digits shows "1000".
         */
        private fun decimalText(item: SettingsDecimal): String =
            item.cachedValue.setScale(item.configuration.digitsAfter, RoundingMode.HALF_UP).toPlainString()

        private fun bind(holder: Holder, item: SettingsItem) {
            val views = listOf(holder.header, holder.label, holder.icon, holder.value, holder.switch,
                holder.slider, holder.spinner, holder.input, holder.button1, holder.button2, holder.button3)
            // Every optional view starts hidden, so only the views shown below stay visible.
            views.forEach { it?.visibility = View.GONE }
            when (item) {
                is SettingsHeader -> holder.header!!.show().text = item.title
                is SettingsLabel -> holder.label!!.show().text = item.label
                is SettingsText -> {
                    holder.label!!.show().text = item.label
                    holder.value!!.show().text = item.value
                }
                is SettingsSwitch -> {
                    holder.label!!.show().text = item.label
                    val switch = holder.switch!!.show()
                    switch.setOnCheckedChangeListener(null)
                    switch.isChecked = item.cachedValue
                    switch.setOnCheckedChangeListener(item.changeListener)
                }
                is SettingsSlider -> {
                    holder.label!!.show().text = item.label
                    val slider = holder.slider!!.show()
                    slider.setOnSeekBarChangeListener(null)
                    // For example, min 0, max 10 and step 0.5 give a max of 20 steps, and a cached
                    // 2.5 gives progress 5.
                    slider.max = Math.round((item.maximumValue - item.minimumValue) / item.stepSize).toInt()
                    slider.progress = Math.round((item.cachedSelection - item.minimumValue) / item.stepSize).toInt()
                    slider.setOnSeekBarChangeListener(item.changeListener)
                }
                is SettingsSpinner -> {
                    holder.label!!.show().text = item.label
                    val spinner = holder.spinner!!.show()
                    spinner.onItemSelectedListener = null
                    spinner.adapter = item.adapter
                    // A cached selection outside the adapter's range, such as -1, leaves the
                    // spinner's current selection as it is. Passing false sets it without
                    // animation.
                    if (item.cachedSelection in 0 until item.adapter.count) {
                        spinner.setSelection(item.cachedSelection, false)
                    }
                    spinner.onItemSelectedListener = item.changeListener
                }
                is SettingsDecimal -> {
                    holder.label!!.show().text = item.label
                    val input = holder.input!!.show()
                    input.setOnEditorActionListener(null)
                    input.onFocusChangeListener = null
                    // For example, 2 digits after the point and a negative minimum give a numeric
                    // keyboard that allows a decimal point and a sign.
                    input.inputType = InputType.TYPE_CLASS_NUMBER or
                            (if (item.configuration.digitsAfter > 0) InputType.TYPE_NUMBER_FLAG_DECIMAL else 0) or
                            (if (item.configuration.minValue.signum() < 0) InputType.TYPE_NUMBER_FLAG_SIGNED else 0)
                    input.setText(decimalText(item))
                    // The listener is called only for parseable text. The field is then always
                    // rewritten from cachedValue, so rejected text reverts and accepted text shows
                    // whatever the item holds after the listener.
                    val commit = {
                        val fitted = fitDecimal(input.text.toString(), item.configuration)
                        if (fitted.isPresent) {
                            item.listener(input.context, fitted.get().toDouble())
                        }
                        input.setText(decimalText(item))
                    }
                    input.setOnEditorActionListener { _, actionId, _ ->
                        if (actionId == EditorInfo.IME_ACTION_DONE) commit()
                        // Returning false leaves the event unconsumed, so the keyboard's default
                        // Done handling still runs.
                        false
                    }
                    input.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) commit() }
                }
                is SettingsEditText -> {
                    holder.label!!.show().text = item.label
                    val input = holder.input!!.show()
                    input.setOnEditorActionListener(null)
                    input.onFocusChangeListener = null
                    input.inputType = if (item.isPassword)
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    else
                        InputType.TYPE_CLASS_TEXT
                    // A null cached value shows an empty field.
                    input.setText(item.cachedValue ?: "")
                    // Commits the raw text without trimming or checking it.
                    val commit = { item.listener(input.context, input.text.toString()) }
                    input.setOnEditorActionListener { _, actionId, _ ->
                        if (actionId == EditorInfo.IME_ACTION_DONE) commit()
                        false
                    }
                    input.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) commit() }
                }
                is SettingsButtons -> {
                    // A button whose text or listener is null stays hidden from the reset above.
                    bindButton(holder.button1!!, item.button1, item.button1Listener)
                    bindButton(holder.button2!!, item.button2, item.button2Listener)
                    bindButton(holder.button3!!, item.button3, item.button3Listener)
                }
                is SettingsButtonWithLabel -> {
                    holder.label!!.show().text = item.label
                    val icon = holder.icon!!.show()
                    // mutate() gives this icon its own drawable state, so the tint does not reach
                    // other users of the same resource. A missing resource makes !! throw.
                    val drawable = DrawableCompat.wrap(ContextCompat.getDrawable(icon.context, item.labelIcon)!!.mutate())
                    DrawableCompat.setTint(drawable, ContextCompat.getColor(icon.context, item.labelIconColor))
                    icon.setImageDrawable(drawable)
                    bindButton(holder.button1!!, item.buttonText, item.buttonListener)
                    holder.button1.isEnabled = item.isButtonEnabled
                }
                else -> {
                    // Empty rows show nothing.
                }
            }
        }

        /**
         * Shows and enables the button only when it has both a text and a listener. Otherwise the
         * button keeps its reset state.
         */
        private fun bindButton(button: Button, text: String?, listener: View.OnClickListener?) {
            if (text != null && listener != null) {
                button.visibility = View.VISIBLE
                button.isEnabled = true
                button.text = text
                button.setOnClickListener(listener)
            }
        }

        /**
         * Returns the receiver, so a chain such as show().text = … works.
         */
        private fun <V : View> V.show(): V {
            visibility = View.VISIBLE
            return this
        }
    }
}
