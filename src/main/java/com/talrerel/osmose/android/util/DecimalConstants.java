/*
 * Shared BigDecimal constants, exposed as interface fields. Several names hold equal values, e.g.
 * SMALL_STEP and MINIMUM_STEP match THOUSANDTH and TEN_STEP matches TEN.
 */
package com.talrerel.osmose.android.util;

import java.math.BigDecimal;

public interface DecimalConstants {
    /**
     * new BigDecimal(double) keeps the exact binary value of 0.01, which has many more digits, so
     * equals() against BigDecimal("0.01") is false; the same holds for the 0.001 constants.
     */
    public static final BigDecimal HUNDREDTH = new BigDecimal(0.01d);
    public static final BigDecimal HUNDRED = new BigDecimal(100);
    public static final BigDecimal ZERO = BigDecimal.ZERO;
    public static final BigDecimal FIVE_HUNDRED = new BigDecimal(500);
    public static final BigDecimal THOUSANDTH = new BigDecimal(0.001d);
    public static final BigDecimal TEN = BigDecimal.TEN;
    public static final BigDecimal SMALL_STEP = new BigDecimal(0.001d);
    public static final BigDecimal HUNDRED_STEP = new BigDecimal(100);
    public static final BigDecimal ZERO_STEP = BigDecimal.ZERO;
    public static final BigDecimal FIVE_HUNDRED_STEP = new BigDecimal(500);
    public static final BigDecimal MINIMUM_STEP = new BigDecimal(0.001d);
    public static final BigDecimal TEN_STEP = BigDecimal.TEN;
}
