/*
 * Configures an EditText to accept whole numbers from 1 to 99 and reports confirmed values to an
 * optional TextInputListener. A MaxValueFilter drops typed characters that would make the text
 * non-numeric or larger than 99. An IntRangeFocusListener clamps or resets the text when focus
 * leaves. The IME Done action clears focus, so it takes the same focus-loss path: hide the
 * keyboard, post the corrected text, then post the confirmation.
 */
package com.talrerel.osmose.android.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

public final class EditTextHelper {

    public interface TextInputListener {
        void onTextConfirmed(CharSequence text);
        void onFocusChanged(boolean focused);
    }

    public static void setUp(EditText editText, final TextInputListener listener) {
        final IntRangeFocusListener rangeFocusListener = new IntRangeFocusListener(1, 99);
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            rangeFocusListener.onFocusChange(v, hasFocus);
            if (!hasFocus) {
                ViewUtils.hideKeyboard(v);
                if (listener != null) {
                    // The range listener posts its clamping: the text is confirmed after it.
                    v.post(() -> listener.onTextConfirmed(((EditText)v).getText()));
                }
            }
            // Called synchronously on every focus change, so on focus loss onFocusChanged(false)
            // reaches the listener before the posted clamp and the posted confirmation run.
            if (listener != null) {
                listener.onFocusChanged(hasFocus);
            }
        });
        editText.setFilters(new InputFilter[]{new MaxValueFilter(99)});
        editText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                v.clearFocus();
                return true;
            } else {
                return false;
            }
        });
    }

    // Rejects edits that are not a number or that would exceed the maximum value
    final static class MaxValueFilter implements InputFilter {

        private final int maxValue;

        private MaxValueFilter(final int maxValue) {
            this.maxValue = maxValue;
        }

        /**
         * Builds the text the edit would produce and parses it: returning null keeps the edit, and
         * returning "" drops the inserted characters. Example with dest "9": inserting "9" gives
         * 99, which is kept; a further "9" gives 999, which is dropped; "a" fails to parse and is
         * dropped. A deletion that empties the field also fails to parse, but its source is
         * already empty, so the deletion still happens.
         */
        @Override
        public final CharSequence filter(final CharSequence source, int start, final int end, final Spanned dest, final int dstart, final int dend) {
            int intValue;
            try {
                final String charToAdd = source.subSequence(start, end).toString();
                final String newValue = dest.toString().substring(0, dstart) + charToAdd + dest.toString().substring(dend, dest.toString().length());
                intValue = Integer.parseInt(newValue);
            } catch (final NumberFormatException ignored) {
                return "";
            }
            if (intValue > maxValue) {
                return "";
            }
            return null;
        }

    }

    final static class IntRangeFocusListener implements View.OnFocusChangeListener {

        private final int minValue;
        private final int maxValue;

        private IntRangeFocusListener(final int minValue, final int maxValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        @Override
        public final void onFocusChange(final View v, final boolean hasFocus) {
            // Only focus loss acts. The text is parsed and clamped into minValue..maxValue, so
            // with 1..99 "0" becomes 1 and "150" becomes 99. Empty or non-numeric text is reset to
            // minValue. Either way the new text is posted to the view.
            if (!hasFocus) {
                try {
                    int intValue = Integer.valueOf(((EditText)v).getText().toString());
                    if (intValue < minValue) {
                        intValue = minValue;
                    } else if (intValue > maxValue) {
                        intValue = maxValue;
                    }
                    final int finalIntValue = intValue;
                    v.post(() -> setTextValue(v, finalIntValue));
                } catch (final NumberFormatException ignored) {
                    v.post(() -> resetText(v));
                }
            }
        }

        private static void setTextValue(View v, int intValue) {
            ((EditText)v).setText(String.format(Locale.getDefault(), "%d", intValue));
        }

        private void resetText(View v) {
            ((EditText)v).setText(String.format(Locale.getDefault(), "%d", minValue));
        }
    }
}
