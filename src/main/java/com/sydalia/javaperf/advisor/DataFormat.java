/*
 * Formats doubles as grouped text with a capped number of fraction digits, and right-pads strings
 * with spaces to a minimum width. Both format overloads share one static NumberFormat and set its
 * fraction-digit limit before each call, so the limit last set stays in effect.
 */
package com.sydalia.javaperf.advisor;

import java.text.NumberFormat;

public class DataFormat {
    private static NumberFormat _formatter = NumberFormat.getInstance();

    public static String format(double d) {
        return format(d, 1);
    }

    public static String format(double d, int digits) {
        _formatter.setMaximumFractionDigits(digits);
        return _formatter.format(d);
    }

    public static String pad(String s, int length) {
        int appendLength = length - s.length();
        String paddedString = null;
        
        if (appendLength > 0)
        {
            char[] pads = new char[length];
            for (int i=0; i<pads.length; i++)
            {
                pads[i] = ' ';
            }
            // appendLength is below length here, so the slice fits in the array. For example, "ab"
            // padded to 5 gives three spaces, so the result is "ab   ".
            String pad = new String(pads, 0, appendLength);
            paddedString = s.concat(pad);
        }
        else
        {
            // If the string is longer than the specified length, don't truncate it
            paddedString = s;
        }
        
        return paddedString;
    }
}
