/*
 * Orders application row elements by the text of one named child column, ascending or else
 * descending when the order is "desc". APPLICATION_NAME is compared as text ignoring case. Other
 * columns are compared as floats and fall back to text when parsing fails.
 */
package com.sydalia.tpm.requests.applications;

import java.util.Comparator;

import org.jdom.Element;

public class ApplicationComparator implements Comparator<Element> {

    private String sortColumn;
    /**
     * greater and smaller are the results for val1 above and below val2, and they swap for
     * descending order.
     */
    private int greater = 1;
    private int smaller = -1;

    public ApplicationComparator(String sortColumnName,
                                 String sortOrderValue) {
        this.sortColumn = sortColumnName;
        if (sortOrderValue.equals("desc")) {
            greater = -1;
            smaller = 1;
        }
    }

    @Override
    public int compare(Element o1, Element o2) {
        String val1 = o1.getChildText(this.sortColumn);
        String val2 = o2.getChildText(this.sortColumn);
        // A row missing the column compares equal to any other row, so a stable sort leaves it
        // where it was.
        if (val1 == null || val2 == null) {
            return 0;
        } else if (val1.equals(val2)) {
            return 0;
        }
        // An empty value sorts after a non-empty one in both directions, because these returns
        // ignore greater and smaller.
        if (val1.equals("")) {
            return 1;
        }
        if (val2.equals("")) {
            return -1;
        }
        // For example, "10" and "9" in a numeric column compare as 10 > 9, while as text "10"
        // would come first.
        if (sortColumn.equals("APPLICATION_NAME")) {
            return stringCompare(val1, val2);
        } else {
            return floatCompare(val1, val2);
        }
    }

    private int stringCompare(String val1, String val2) {
        // Values that differ only in case, such as "a" and "A", count as equal.
        int cmp = val1.compareToIgnoreCase(val2);
        // For descending order, "b" against "a" gives cmp > 0 and returns -1, which puts "b"
        // first.
        if (cmp > 0) {
            return greater;
        } else if (cmp == 0) {
            return 0;
        } else {
            return smaller;
        }
    }

    private int floatCompare(String val1, String val2) {
        try {
            float f1 = Float.valueOf(val1);
            float f2 = Float.valueOf(val2);
            if (Float.compare(f1, f2) > 0) {
                return greater;
            } else {
                return smaller;
            }
        } catch (NumberFormatException e) {
            return stringCompare(val1, val2);
        }
    }
}
