package com.evvevik.util.common;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number texts by style code: 1 stock code (five digits), 2 price, 3 change (signed), 4
 * percentage (signed, without the % sign), 7 bid or ask price. Index bar: 43 index value, 44
 * change (signed), 45 percentage (signed, without the % sign), 46 volume in full, 47 volume
 * shortened with K, M or B. A value that is not a number gives "".
 */
public final class NumberFormatter {
    private static NumberFormatter instance = null;

    public static synchronized NumberFormatter getInstance() {
        if (instance == null) {
            instance = new NumberFormatter();
        }
        return instance;
    }

    public static String format(int style, float value) {
        if (Float.isNaN(value)) {
            return "";
        }
        switch (style) {
        case 2:
        case 7:
            return formatPrice(value);
        case 3:
            return pattern("+#,##0.000;-#,##0.000").format(value);
        case 43:
            return pattern("#,##0.00").format(value);
        case 4:
        case 44:
        case 45:
            return pattern("+#,##0.00;-#,##0.00").format(value);
        case 46:
            return pattern("#,##0").format(value);
        case 47:
            return shorten(value);
        default:
            throw new IllegalArgumentException("Unknown number style " + style);
        }
    }

    public static String format(int style, int value) {
        if (style == 1) {
            return pattern("00000").format(value);
        }
        throw new IllegalArgumentException("Unknown number style " + style);
    }

    /**
     * An account value or an amount, with two decimals.
     */
    public static String format(float value) {
        return pattern("#,##0.00").format(value);
    }

    public static String formatPrice(float value) {
        return pattern("#,##0.000").format(value);
    }

    public static String formatQuantity(Integer value) {
        return pattern("#,##0").format(value);
    }

    public static String formatQuantity(Long value) {
        return pattern("#,##0").format(value);
    }

    /**
     * A market value, with two decimals.
     */
    public static String format(java.math.BigDecimal value) {
        return pattern("#,##0.00").format(value);
    }

    public static String formatLong(int style, long value) {
        switch (style) {
        case 46:
            return pattern("#,##0").format(value);
        case 47:
            return shorten(value);
        default:
            throw new IllegalArgumentException("Unknown number style " + style);
        }
    }

    /**
     * For example 85,123,000,000 gives 85.12B and 999 gives 999. The unit is the one the rounded
     * value shows in, so 999,999 gives 1.00M.
     */
    private static String shorten(double value) {
        double size = Math.abs(value);
        if (size >= 999995000) {
            return pattern("0.00").format(value / 1e9) + "B";
        } else if (size >= 999995) {
            return pattern("0.00").format(value / 1e6) + "M";
        } else if (size >= 999.5) {
            return pattern("0.00").format(value / 1e3) + "K";
        }
        return pattern("0").format(value);
    }

    private static DecimalFormat pattern(String pattern) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
    }
}
