package com.talrerel.osmose.android.util.views;

import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.talrerel.osmose.android.medley.R;

/**
 * Labelled input rows of the forms (a project's name, customer and seller): a label above an input
 * that can offer suggestions.
 */
public final class InputRows {

    /** One row: its root view, to add to the form, and its input. */
    public static final class InputRow {
        public final View root;
        public final EditText input;

        InputRow(final View root, final EditText input) {
            this.root = root;
            this.input = input;
        }
    }

    private InputRows() {
    }

    /**
     * A new row for {@code parent} (not added to it), labelled {@code label}, with an optional
     * hint; each focus listener hears the input's focus changes.
     */
    public static InputRow createRow(final ViewGroup parent, final String label, @Nullable final String hint,
            final View.OnFocusChangeListener... listeners) {
        final View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_input_row, parent, false);
        ((TextView) root.findViewById(R.id.item_input_row_label)).setText(label);
        final AutoCompleteTextView input = root.findViewById(R.id.item_input_row_input);
        input.setHint(hint);
        input.setThreshold(1);
        if (listeners.length > 0) {
            input.setOnFocusChangeListener((view, hasFocus) -> {
                for (final View.OnFocusChangeListener listener : listeners) {
                    listener.onFocusChange(view, hasFocus);
                }
            });
        }
        return new InputRow(root, input);
    }

    /** Limits the text of {@code input} to {@code maxLength} characters. */
    public static void setMaxLength(final EditText input, final int maxLength) {
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
}
