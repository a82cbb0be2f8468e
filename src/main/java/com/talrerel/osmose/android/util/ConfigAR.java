/*
 * Fixed lower and upper bounds, as exact decimals, for the three tuning values of the rotation
 * filter and of the translation filter; both filters use identical bounds.
 */
package com.talrerel.osmose.android.util;

import java.math.BigDecimal;

/**
 * Bounds of the augmented reality tracking filters set in the settings (the rotation and the
 * translation filters: minimum cut-off frequency, beta and derivative cut-off).
 */
public final class ConfigAR {
    /**
     * Built from strings so each bound is exactly the decimal written. Compare values against
     * these with compareTo, since BigDecimal equals also checks scale (0.0 differs from 0).
     */
    public static final BigDecimal ROTATION_FILTER_MINCUTOFF_MIN = new BigDecimal("0.001");
    public static final BigDecimal ROTATION_FILTER_MINCUTOFF_MAX = new BigDecimal("999.999");
    /**
     * Beta may be zero, while both cut-offs must be at least 0.001.
     */
    public static final BigDecimal ROTATION_FILTER_BETA_MIN = BigDecimal.ZERO;
    public static final BigDecimal ROTATION_FILTER_BETA_MAX = new BigDecimal("999.999");
    public static final BigDecimal ROTATION_FILTER_DCUTOFF_MIN = new BigDecimal("0.001");
    /**
     * The derivative cut-off has a lower ceiling than the other two values.
     */
    public static final BigDecimal ROTATION_FILTER_DCUTOFF_MAX = new BigDecimal("99.999");

    public static final BigDecimal TRANSLATION_FILTER_MINCUTOFF_MIN = new BigDecimal("0.001");
    public static final BigDecimal TRANSLATION_FILTER_MINCUTOFF_MAX = new BigDecimal("999.999");
    public static final BigDecimal TRANSLATION_FILTER_BETA_MIN = BigDecimal.ZERO;
    public static final BigDecimal TRANSLATION_FILTER_BETA_MAX = new BigDecimal("999.999");
    public static final BigDecimal TRANSLATION_FILTER_DCUTOFF_MIN = new BigDecimal("0.001");
    public static final BigDecimal TRANSLATION_FILTER_DCUTOFF_MAX = new BigDecimal("99.999");

    private ConfigAR() {
    }
}
