package com.yx.basic.utils;

import java.math.BigDecimal;

/** Exact decimal sums and differences of doubles (no binary rounding left over). */
public final class DoubleArithUtil {

    private DoubleArithUtil() {
    }

    public static double add(double a, double b) {
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double sub(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }
}
