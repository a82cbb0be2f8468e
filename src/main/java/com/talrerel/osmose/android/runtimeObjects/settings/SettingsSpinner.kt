package com.talrerel.osmose.android.runtimeObjects.settings

import android.widget.ArrayAdapter

/**
 * Our Spinner Adapter View Wrapper.
 */
internal class SettingsSpinner(
    initContext: android.content.Context,
    position: Int,
    val label: String,
    private val selection: (android.content.Context) -> Int,
    val adapter: ArrayAdapter<*>,
    changeListener: android.widget.AdapterView.OnItemSelectedListener
): SettingsItem(FieldType.SPINNER, position) {

    override fun refresh(context: android.content.Context) {
        cachedSelection= selection(context)
    }

    /**
     * The Cached Selection
     */
    internal var cachedSelection: Int = selection(initContext)

    internal val changeListener: android.widget.AdapterView.OnItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {

        /**
         * Callback method to be invoked when an item in this view has been selected. This callback is invoked only when the newly selected position is different from the previously selected position or if there was no selected item.
         *
         * @param parent The AdapterView where the selection happened
         * @param view The view within the AdapterView that was clicked
         * @param position The position of the view in the adapter
         * @param id The row id of the item that is selected
         */
        override fun onItemSelected(parent: android.widget.AdapterView<*>, view: android.view.View?, position: Int, id: Long) {
            // Inside this object the name resolves to the constructor parameter, so this delegates
            // to the caller's listener rather than recursing.
            changeListener.onItemSelected(parent, view, position, id)
            // Refreshed after delegating so the cache picks up any change the wrapped listener
            // made.
            cachedSelection = this@SettingsSpinner.selection(parent.context)
        }

        /**
         * Callback method to be invoked when the selection disappears from this view. The selection can disappear for instance when touch is activated or when the adapter becomes empty.
         *
         * @param parent The AdapterView that now contains no selected item.
         */
        override fun onNothingSelected(parent: android.widget.AdapterView<*>) {
            // Same delegation for the cleared case; the cache is re-read even when nothing is
            // selected.
            changeListener.onNothingSelected(parent)
            cachedSelection = this@SettingsSpinner.selection(parent.context)
        }

    }

    /**
     * Computes equality with another object.
     */
    override fun equals(other: kotlin.Any?): kotlin.Boolean = when {
        super.equals(other).not()                -> false
        other !is SettingsSpinner                -> false
        label != other.label                     -> false
        // Compared by reference: equivalent but separate getter lambdas make two spinners unequal.
        selection !== other.selection            -> false
        // This wrapper is a fresh anonymous object per spinner, so it matches only itself.
        changeListener != other.changeListener   -> false
        else                                     -> true
    }

    /**
     * Our Hash method.
     */
    override fun hashCode(): kotlin.Int {
        // Uses the same fields as equals so equal spinners hash alike.
        return 31 * (31 * (31 * super.hashCode() + label.hashCode()) + selection.hashCode()) + changeListener.hashCode()
    }
}
