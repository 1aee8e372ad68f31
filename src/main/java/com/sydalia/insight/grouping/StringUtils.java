package com.sydalia.insight.grouping;

import java.util.Iterator;
import java.util.Map;

/**
 * String helpers of the grouping service.
 */
class StringUtils {

    /**
     * Not instantiable; the class only groups static methods.
     */
    private StringUtils() {
    }

    /**
     * Replaces every occurrence of each pattern in the text by its value, e.g. "~tech~_dim" with
     * {~tech~=OR} gives "OR_dim".
     *
     * @param text the text.
     * @param patterns maps each pattern (String) to its value (String).
     * @return the text with the patterns replaced.
     */
    static String replacePatterns(String text, Map patterns) {
        for (Iterator it = patterns.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            text = text.replace((String) entry.getKey(), (String) entry.getValue());
        }

        return text;
    }

    /**
     * @return the line separator of the platform.
     */
    static String newLine() {
        return System.getProperty("line.separator");
    }
}
