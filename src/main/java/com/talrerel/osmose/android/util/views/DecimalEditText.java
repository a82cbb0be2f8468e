package com.talrerel.osmose.android.util.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;

import com.google.common.base.Optional;

import java.math.BigDecimal;

/** A text field holding a decimal number (a size typed by the user). */
public class DecimalEditText extends AppCompatEditText {

    public DecimalEditText(final Context context) {
        super(context);
        init();
    }

    public DecimalEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DecimalEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /** Shows {@code value} without trailing zeros nor exponent (2400.00 shows as 2400). */
    public void setValue(final BigDecimal value) {
        setText(value.stripTrailingZeros().toPlainString());
    }

    /**
     * The typed number, absent when the field is empty or holds no number. When {@code lenient}, a
     * comma is read as the decimal separator and a trailing separator is ignored ("1200," is 1200).
     */
    public Optional<BigDecimal> getValue(final boolean lenient) {
        String text = getText() == null ? "" : getText().toString().trim();
        if (lenient) {
            text = text.replace(',', '.');
            if (text.endsWith(".")) {
                text = text.substring(0, text.length() - 1);
            }
        }
        if (text.isEmpty()) {
            return Optional.absent();
        }
        try {
            return Optional.of(new BigDecimal(text));
        } catch (final NumberFormatException e) {
            return Optional.absent();
        }
    }
}
