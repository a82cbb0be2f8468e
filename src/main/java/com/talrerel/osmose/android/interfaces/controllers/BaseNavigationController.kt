package com.talrerel.osmose.android.interfaces.controllers

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import com.google.common.base.Optional
import com.talrerel.osmose.android.framework.controllers.ContentSupplier
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.navigation.chooser.CatalogNavigator
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Field
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import java.io.Serializable

/**
 * A controller whose screens follow one another in a [CatalogNavigator] (the catalogue, the
 * projects): it holds the navigation, the state of the screen's buttons and the search, and tells
 * its listeners when the shown item changes.
 */
interface BaseNavigationController<ITEM : CatalogNavigator.NavigationItem, BUTTONS : Enum<BUTTONS>, SEARCH : Serializable> :
    BaseController, ContentSupplier, CatalogNavigator.FragmentManagerProvider {

    /** Enabled, visible and forced (highlighted) state of each button of a screen. */
    class ButtonStates<B : Enum<B>> : Serializable {
        private val enabled = HashMap<B, Boolean>()
        private val visible = HashMap<B, Boolean>()
        private val forced = HashMap<B, Boolean>()

        fun setEnabled(button: B, value: Boolean) {
            enabled[button] = value
        }

        fun setVisible(button: B, value: Boolean) {
            visible[button] = value
        }

        fun setForced(button: B, value: Boolean) {
            forced[button] = value
        }

        fun isEnabled(button: B): Boolean = enabled[button] ?: false

        /** Shown: enabled, and not hidden. */
        fun isVisible(button: B): Boolean = isEnabled(button) && (visible[button] ?: true)

        fun isHighlighted(button: B): Boolean = forced[button] ?: false
    }

    /** What a navigation controller keeps across its screens. */
    abstract class BaseData<ITEM : CatalogNavigator.NavigationItem, BUTTONS : Enum<BUTTONS>, SEARCH : Serializable> {
        @JvmField
        val buttons = ButtonStates<BUTTONS>()

        /** The search of the screens, null when they have none. */
        @JvmField
        var search: SEARCH? = null

        var searchState: SEARCH?
            get() = search
            set(value) {
                search = value
            }

        /** The container the screens are shown in. */
        @JvmField
        var cache: Int = 0

        var history: Int
            get() = cache
            set(value) {
                cache = value
            }

        /** True while the first screen shown is the top of its content (nothing above it). */
        @JvmField
        var isRoot = true

        /** The navigation, null until the controller is bound. */
        abstract val navigator: CatalogNavigator?
    }

    /**
     * The bottom bar of a navigation screen: its buttons, by id, shown or hidden one by one; the bar
     * itself comes in ([showAnimation]) while one of them is shown and goes ([hideAnimation]) when
     * none is.
     */
    class ButtonBarManager(
        @JvmField val barView: View,
        private val showAnimation: ViewUtils.AnimationType,
        private val hideAnimation: ViewUtils.AnimationType,
        buttons: Map<Any, View>
    ) {
        private val buttons = LinkedHashMap(buttons)
        private var barShown = barView.visibility == View.VISIBLE

        fun getButton(id: Any): View = buttons[id] ?: throw IllegalArgumentException("No button $id in this bar")

        fun isButtonVisible(id: Any): Boolean = getButton(id).visibility == View.VISIBLE

        fun setButtonVisible(id: Any, visible: Boolean) {
            getButton(id).visibility = if (visible) View.VISIBLE else View.GONE
            val anyShown = buttons.values.any { it.visibility == View.VISIBLE }
            if (anyShown != barShown) {
                barShown = anyShown
                ViewUtils.AnimationBuilder.of(barView, if (anyShown) showAnimation else hideAnimation).start()
            }
        }
    }

    /**
     * The search panel of a navigation screen (views of `utils_search_panel`): one row of inputs
     * (one, or a minimum and a maximum) for each field of the search, the simple fields and, when
     * asked, the advanced ones, typed values going straight into the search's fields. The screen
     * gives the fields, their hints and labels; the panel tells it when the search is launched,
     * reset or closed.
     */
    abstract class FieldsDelegate {
        /** The search panel, null while not attached. */
        @JvmField
        var panel: View? = null

        /** True while the panel is open. */
        @JvmField
        var searchOpen = false

        private var fieldsView: LinearLayout? = null
        private var advancedView: CheckBox? = null
        private var search: Serializable? = null
        private var fullWidth = true
        private var alternateCombineMode = false
        private var onSearch: Runnable? = null
        private var onReset: Runnable? = null
        private var onClose: Runnable? = null
        private var showAdvanced = false
        private var fieldsReplaced = false
        private var launchedValues: List<Pair<String?, String?>> = emptyList()

        abstract fun simpleHint(context: Context, field: Field): String

        abstract fun simpleLabel(context: Context, field: Field): String

        abstract fun advancedHint(context: Context, field: Field): String

        abstract fun advancedLabel(context: Context, field: Field): String

        /** False when the screen offers no search: the panel never opens. */
        abstract fun isAvailable(): Boolean

        /** The inputs of [field]: 1 (a value) or 2 (a minimum and a maximum). */
        abstract fun inputCount(field: Field, advanced: Boolean): Int

        /** How many fields share a line of the panel. */
        abstract fun columnCount(field: Field?, value: Boolean): Int

        abstract fun hasAdvancedSearch(): Boolean

        abstract fun advancedFields(): List<@JvmWildcard Field>

        abstract fun simpleFields(): List<@JvmWildcard Field>

        /**
         * The search whose fields the panel fills and the actions of its buttons: [onSearch] launches
         * the search, [onReset] clears it, [onClose] closes the panel. [alternateCombineMode] (a
         * results screen) labels the launch "refine".
         */
        fun setUp(
            search: Serializable?,
            controller: BaseNavigationController<*, *, *>,
            fullWidth: Boolean,
            alternateCombineMode: Boolean,
            onSearch: Runnable,
            onReset: Runnable,
            onClose: Runnable
        ) {
            this.search = search
            this.fullWidth = fullWidth
            this.alternateCombineMode = alternateCombineMode
            this.onSearch = onSearch
            this.onReset = onReset
            this.onClose = onClose
        }

        fun isAttached(): Boolean = panel != null

        fun attach(rootView: View, state: Bundle?) {
            val panel = rootView.findViewById<View>(R.id.search_panel)
            this.panel = panel
            fieldsView = panel.findViewById(R.id.search_panel_fields)
            if (state != null) {
                showAdvanced = state.getBoolean(ADVANCED_KEY, showAdvanced)
            }
            advancedView = panel.findViewById<CheckBox>(R.id.search_panel_advanced).also {
                it.isChecked = showAdvanced
                it.setOnCheckedChangeListener { _, checked ->
                    showAdvanced = checked
                    refreshFields()
                }
            }
            if (!fullWidth) {
                panel.layoutParams.width = rootView.resources.getDimensionPixelSize(R.dimen.catalog_search_panel_width)
            }
            panel.findViewById<Button>(R.id.search_panel_validate).apply {
                setText(if (alternateCombineMode) R.string.search_refine else R.string.search)
                setOnClickListener { onSearch?.run() }
            }
            panel.findViewById<View>(R.id.search_panel_reset).setOnClickListener { onReset?.run() }
            panel.findViewById<View>(R.id.search_panel_close).setOnClickListener { onClose?.run() }
            panel.visibility = if (searchOpen) View.VISIBLE else View.GONE
        }

        fun detach() {
            advancedView?.setOnCheckedChangeListener(null)
            panel = null
            fieldsView = null
            advancedView = null
        }

        fun saveState(outState: Bundle) {
            outState.putBoolean(ADVANCED_KEY, showAdvanced)
        }

        /** Opens or closes the panel (never opens when the screen offers no search). */
        fun setOpen(open: Boolean, animationMode: ViewUtils.AnimationMode) {
            val shouldOpen = open && isAvailable()
            val panel = panel
            if (panel != null && shouldOpen != searchOpen) {
                val animation = ViewUtils.AnimationBuilder.of(
                    panel, if (shouldOpen) ViewUtils.AnimationType.SLIDE_IN_Y else ViewUtils.AnimationType.SLIDE_DOWN
                )
                animation.mode = animationMode
                animation.start()
            }
            if (shouldOpen && !searchOpen) {
                // The fields of the screen now shown (another catalog's, maybe).
                refreshFields()
                launchedValues = valuesOf(search)
            }
            searchOpen = shouldOpen
        }

        /** Shows the fields again, with the values of the search. */
        fun reload() = refreshFields()

        /**
         * True when the search changed since last asked (or since the panel opened): other fields
         * (another catalog's) or other values. The listed results must then be loaded again.
         */
        fun categoryChanged(): Boolean {
            val values = valuesOf(search)
            val changed = fieldsReplaced || values != launchedValues
            fieldsReplaced = false
            launchedValues = values
            return changed
        }

        private fun valuesOf(search: Serializable?): List<Pair<String?, String?>> =
            (search as? FurnitureSearch)?.fields()?.map { it.textMainValue.orNull() to it.textSecondaryValue.orNull() }
                ?: emptyList()

        /**
         * Takes the fields the screen gives into the search (keeping the values typed in the fields it
         * already had) and shows their inputs.
         */
        fun refreshFields() {
            val container = fieldsView ?: return
            val simple = simpleFields()
            val advanced = if (hasAdvancedSearch()) advancedFields() else emptyList()
            val furnitureSearch = search as? FurnitureSearch
            val fields: List<Field>
            if (furnitureSearch != null) {
                val wanted = (simple + advanced).filterIsInstance<FurnitureField>()
                if (!sameFields(furnitureSearch.fields(), wanted)) {
                    furnitureSearch.setFields(wanted)
                    fieldsReplaced = true
                }
                fields = furnitureSearch.fields()
            } else {
                fields = simple + advanced
            }
            advancedView?.visibility = if (advanced.isEmpty()) View.GONE else View.VISIBLE
            // Hidden advanced fields filter nothing.
            if (!showAdvanced) fields.drop(simple.size).forEach { it.reset() }
            container.removeAllViews()
            val context = container.context
            val shown = fields.take(simple.size).map { it to false } +
                (if (showAdvanced) fields.drop(simple.size).map { it to true } else emptyList())
            var line: LinearLayout? = null
            var inLine = 0
            for ((field, isAdvanced) in shown) {
                val columns = maxOf(1, columnCount(field, isAdvanced))
                if (line == null || inLine >= columns) {
                    line = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
                    container.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    inLine = 0
                }
                line.addView(fieldRow(context, field, isAdvanced), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                inLine++
            }
        }

        private fun fieldRow(context: Context, field: Field, advanced: Boolean): View {
            val row = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            val label = android.widget.TextView(context)
            label.text = if (advanced) advancedLabel(context, field) else simpleLabel(context, field)
            row.addView(label)
            val inputs = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
            val hint = if (advanced) advancedHint(context, field) else simpleHint(context, field)
            val count = inputCount(field, advanced)
            for (i in 0 until count) {
                val input = EditText(context)
                input.setSingleLine()
                input.hint = if (count == 1) hint
                else context.getString(if (i == 0) R.string.search_min else R.string.search_max) + " " + hint
                input.setText((if (i == 0) field.textMainValue else field.textSecondaryValue).orNull())
                input.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                    override fun afterTextChanged(s: Editable?) {
                        val value = if (s.isNullOrBlank()) Optional.absent<String>() else Optional.of(s.toString())
                        if (i == 0) field.textMainValue = value else field.textSecondaryValue = value
                    }
                })
                inputs.addView(input, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
            row.addView(inputs)
            return row
        }

        /** Same fields: same predefined kinds and datasheet fields, in the same order. */
        private fun sameFields(current: List<FurnitureField>, wanted: List<FurnitureField>): Boolean =
            current.size == wanted.size && current.indices.all {
                current[it].predefined == wanted[it].predefined &&
                    current[it].productSheetField.id() == wanted[it].productSheetField.id() &&
                    current[it].searchType == wanted[it].searchType
            }

        private companion object {
            const val ADVANCED_KEY = "FieldsDelegate_ADVANCED"
        }
    }

    fun attachListener(listener: Any)

    fun detachListener(listener: Any)

    fun addListener(listener: Any) = attachListener(listener)

    fun removeListener(listener: Any) = detachListener(listener)

    /** Shows [item] (going back to it when it is already in the navigation). */
    fun navigateTo(item: CatalogNavigator.NavigationItem)
}
