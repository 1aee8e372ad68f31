package com.sydalia.insight.commonutils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number utilities of InSight: rounding, percentages and bit masks.
 */
public final class NumberUtils {

    /**
     * Not instantiable; the class only groups static methods.
     */
    private NumberUtils() {
    }

    /**
     * Rounds a value to the given number of decimal places, half up (e.g. round(2.345, 2) gives
     * 2.35).
     *
     * @param value the value.
     * @param places the number of decimal places.
     * @return the rounded value.
     */
    public static double round(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }

        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Rounds a value to the given number of decimal places, half up.
     *
     * @param value the value.
     * @param places the number of decimal places.
     * @return the rounded value.
     */
    public static float round(float value, int places) {
        return (float) round((double) value, places);
    }

    /**
     * The percentage that a part is of a total, e.g. 5 of 200 gives 2.5.
     *
     * @param total the total (100%).
     * @param part the part.
     * @return the percentage, or 0 when the total is 0.
     */
    public static double percentRatio(double total, double part) {
        if (total == 0) {
            return 0;
        }

        return part * 100 / total;
    }

    /**
     * Turns a bit position into its bit mask, e.g. 0 gives 1 and 3 gives 8.
     *
     * @param bitPosition the bit position (0 to 62).
     * @return 2 to the power of the bit position.
     */
    public static long twoPower(long bitPosition) {
        return 1L << bitPosition;
    }
}
