package com.talrerel.osmose.android.util;

import java.math.BigDecimal;

/**
 * Bounds of the price coefficient a catalog's prices are multiplied by (settings, price
 * management).
 */
public final class ConfigPrice {
    public static final BigDecimal PRICE_COEFF_MIN = new BigDecimal("0.01");
    public static final BigDecimal PRICE_COEFF_MAX = new BigDecimal("999.99");

    private ConfigPrice() {
    }
}
