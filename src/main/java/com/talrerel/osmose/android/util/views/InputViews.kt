package com.talrerel.osmose.android.util.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import com.talrerel.osmose.android.medley.R

/** A single input with a hint (a keyword to add), offering suggestions. */
object InputViews {

    /** The input's view, to add to its parent, and the input itself. */
    class InputView(val view: View, val input: AutoCompleteTextView)

    /** A new input for [parent] (not added to it) showing [hint] while empty. */
    @JvmStatic
    fun inputView(parent: ViewGroup, hint: String): InputView {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_input_view, parent, false)
        val input = view.findViewById<AutoCompleteTextView>(R.id.item_input_view_input)
        input.hint = hint
        input.threshold = 1
        return InputView(view, input)
    }
}
