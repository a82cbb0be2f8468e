package com.talrerel.osmose.android.interfaces.listeners

/** Told the sort order chosen in a sort dialog (the label of the chosen entry). */
interface SortSelectionListener {
    fun onSortSelected(selectedItem: String)
}
