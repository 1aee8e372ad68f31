/*
 * Parses the word TRUE or FALSE, in any letter case, into a boolean.
 */
package com.sydalia.shared.dbms.utils;

public class BooleanUtil {
    public BooleanUtil() {
        super();
    }

    public static boolean convertBooleanStringToBoolean(String booleanString) throws IllegalArgumentException {
        if (booleanString.equalsIgnoreCase("TRUE")) {
            return true;
        }
        if (booleanString.equalsIgnoreCase("FALSE")) {
            return false;
        }
        // Anything else, including surrounding spaces, throws instead of defaulting to false. A
        // null argument fails on the first comparison.
        throw new IllegalArgumentException("Illegal boolean constant encountered: " + booleanString + ". Expected: TRUE or FALSE.");
    }
}
