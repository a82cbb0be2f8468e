package com.talrerel.osmose.android.util.views;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.talrerel.osmose.android.util.ViewUtils;

/** Helpers of the text fields drawn with an "edit" and a "validate" icon beside them. */
public final class EditTextIcons {

    private EditTextIcons() {
    }

    /**
     * Shows {@code iconEdit} while the field is not being typed in and {@code iconValidate} while it
     * is; the edit icon starts typing, the validate icon ends it (focus and keyboard go away).
     */
    public static void bindIcons(final EditText editText, final View iconEdit, final View iconValidate) {
        showIcons(editText.hasFocus(), iconEdit, iconValidate);
        editText.setOnFocusChangeListener((v, hasFocus) -> showIcons(hasFocus, iconEdit, iconValidate));
        iconEdit.setOnClickListener(v -> {
            editText.requestFocus();
            editText.setSelection(editText.length());
        });
        iconValidate.setOnClickListener(v -> {
            editText.clearFocus();
            ViewUtils.hideKeyboard(editText);
        });
    }

    private static void showIcons(final boolean editing, final View iconEdit, final View iconValidate) {
        iconEdit.setVisibility(editing ? View.GONE : View.VISIBLE);
        iconValidate.setVisibility(editing ? View.VISIBLE : View.GONE);
    }

    /** Limits the field to {@code maxLength} characters, keeping its other filters. */
    public static void setMaxLength(final EditText editText, final int maxLength) {
        final InputFilter[] filters = editText.getFilters();
        final InputFilter[] result = new InputFilter[filters.length + 1];
        int count = 0;
        for (final InputFilter filter : filters) {
            if (!(filter instanceof InputFilter.LengthFilter)) {
                result[count++] = filter;
            }
        }
        result[count++] = new InputFilter.LengthFilter(maxLength);
        final InputFilter[] applied = new InputFilter[count];
        System.arraycopy(result, 0, applied, 0, count);
        editText.setFilters(applied);
    }
}
