/*
 * Static helpers for building XML text. They write name="value" attributes, format a long as a
 * fixed-point decimal, format doubles with two decimals in US style, and replace characters XML
 * does not allow with '?'.
 */
package com.sydalia.javaperf.lib.aggregator;

import java.text.NumberFormat;
import java.util.Locale;

public class AggregatorHelper
{

    /**
     * Set up once in the static block: US locale for a '.' separator, no grouping, and exactly two
     * fraction digits.
     */
    static NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);

    static
    {
        numberFormat.setGroupingUsed(false);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
    }

    public static void attribute(StringBuffer sb, String name, String value)
    {
        // The value is appended as is, so callers encode it first. A trailing space separates it
        // from the next attribute, e.g. type="x" followed by a space.
        sb.append(name).append("=\"").append(value).append("\"").append(" ");
    }

    // performance optimized method to convert a long to a decimal value string of desired places
    public static String divideLong(long value, int places)
    {
        // Moves the decimal point places digits left without floating-point arithmetic. For 12345
        // with places 3: decimalPos is 2, "12" is copied, then ".", then "345", giving "12.345".
        // For 5 with places 3: decimalPos is -2, so "0." plus two zeros is written, then "5",
        // giving "0.005".
        String tmp = Long.toString(value);

        char[] buffer = new char[1024]; // this should be large enough, longs have a max value of 9,223,372,036,854,775,807

        boolean negative = (tmp.charAt(0) == '-');

        int i = 0;
        // Long.toString has no '.', so index always becomes the string length.
        int index = tmp.indexOf(".");
        int length = tmp.length();

        if (index < 0) index = length;

        int decimalPos = index - places;

        if (negative)
        {
            // The '-' takes one character of tmp, so the point moves one left to count digits
            // only. For -12345 with places 3, decimalPos drops from 3 to 2 and "-" is written
            // first.
            decimalPos--;
            buffer[i++] = '-';
        }

        if (decimalPos <= 0)
        {
            buffer[i++] = '0';
            buffer[i++] = '.';
            for (; decimalPos < 0; decimalPos++)
                buffer[i++] = '0';
        }
        else
        {
            if (negative)
                tmp.getChars(1, decimalPos + 1, buffer, i);
            else
                tmp.getChars(0, decimalPos, buffer, i);

            i += decimalPos;

            buffer[i++] = '.';
        }

        // Turns decimalPos back into an index within tmp, which still contains the '-'. For -12345
        // it returns to 3, so "345" follows the point, giving "-12.345".
        if (negative) decimalPos++;

        tmp.getChars(decimalPos, length, buffer, i);
        i += (length - decimalPos);

        return new String(buffer, 0, i);
    }

    public static String doubleToString(double d)
    {
        // Always two decimals, e.g. 1234.567 becomes "1234.57" and 3 becomes "3.00".
        return numberFormat.format(d);
    }

    /**
     * Removes any invalid XML characters
     *
     */

    public static String removeInvalidXMLChars(String xml)
    {
        // Works one char at a time and keeps the length, so each bad char becomes exactly one '?'.
        // It replaces control chars other than tab, LF and CR, the surrogate range D800 to DFFF,
        // and FFFE and FFFF. Surrogate pairs are therefore turned into "??". A null xml throws at
        // length().
        int len = xml.length();
        StringBuffer sb = new StringBuffer(len);

        for (int i = 0; i < len; i++)
        {
            char c = xml.charAt(i);
            if (c < 0x20 && (c != 0x09) && (c != 0x0A) && (c != 0x0D)) { c = '?'; }
            else
                if (c > 0xD7FF && c < 0xE000) { c = '?'; }
                else
                    if (c > 0xFFFD && c < 0x10000) { c = '?'; }
                    else
                        if (c > 0x10FFFF) { c = '?'; }

            sb.append(c);
        }

        return sb.toString();
    }

}
