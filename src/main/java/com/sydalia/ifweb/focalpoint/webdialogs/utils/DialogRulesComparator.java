/*
 * Orders JDOM elements by the integer value of their "id" attribute, as a raw Comparator used by
 * DialogTrackChange.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.utils;

import java.util.Comparator;

import org.jdom.Attribute;
import org.jdom.Element;

public class DialogRulesComparator implements Comparator {


    public static final String ID = "id";

    public int compare(Object o1, Object o2) {
        try {
            Element e1 = (Element) o1;
            Element e2 = (Element) o2;
            Attribute a1 = e1.getAttribute(ID);
            Attribute a2 = e2.getAttribute(ID);
            int keyVal1 = a1.getIntValue();
            int keyVal2 = a2.getIntValue();
            // The result is always 1, 0 or -1. Example: ids 5 and 3 give 1.
            return (keyVal1 - keyVal2) > 0 ? 1 : ((keyVal1 - keyVal2) == 0 ? 0 : -1);
        } catch (Exception ex) {
            // A missing id attribute, a non-integer id or a non-Element argument all give -2,
            // which callers treat like "less than".
            return -2;
        }
    }

    /**
     * Any two instances count as equal, since the comparator holds no state.
     */
    public boolean equals(Object o) {
        return (o instanceof DialogRulesComparator);
    }
}
