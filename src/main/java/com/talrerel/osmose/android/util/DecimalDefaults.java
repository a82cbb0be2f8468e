/*
 * Two default BigDecimal values, zero and one hundred, shared as interface constants.
 */
package com.talrerel.osmose.android.util;

import java.math.BigDecimal;

public interface DecimalDefaults {
    public static final BigDecimal ZERO_VALUE = BigDecimal.ZERO;
    public static final BigDecimal HUNDRED_VALUE = new BigDecimal(100);
}
