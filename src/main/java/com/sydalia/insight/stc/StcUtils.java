package com.sydalia.insight.stc;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for coloring strings and number formatting; not meant to be instantiated.
 */
public class StcUtils {

    // These are helper pattern matching objects used for string parsing

    private StcUtils() {
        throw new AssertionError();
    }

    /**
     * The GetRootPattern object is used to locate the root coloring id (a "D-" or "S-"
     * prefixed token) at the start of a coloring string.
     * group(1) -> is the root id
     */
    public static Pattern GetRootPattern = Pattern.compile("^\\s*((?:D|S)-[^-~]*)(?:-|~|$)");
    /**
     * Matches a token wrapped in pipes with no pipe, comma or whitespace inside, such as "|id7|".
     */
    public static Pattern REMOVE_IDENTIFIERS_PATTERN = Pattern.compile("\\|[^\\|,\\s]*\\|");



    public static String GetRootId(String fullColor) throws Exception {
        Matcher m = GetRootPattern.matcher(fullColor);
        // lookingAt anchors at the start of the string, and the pattern itself also starts with ^.
        if( m.lookingAt() )
            return m.group(1);
        else
            throw new Exception("Illegal coloring - failed to extract rootId using GetRootId(String fullColor)");
    }

    /**
     * DecimalFormat is not thread-safe, so sharing this static instance across correlation threads
     * needs care.
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("###.###");

    /**
     * Converts to String using '###.###' pattern.
     */
    public static String toString(double aValue) {
        synchronized (DECIMAL_FORMAT) {
            return DECIMAL_FORMAT.format(aValue);
        }
    }
	
}
