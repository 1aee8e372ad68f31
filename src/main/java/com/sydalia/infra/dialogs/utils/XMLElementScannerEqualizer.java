package com.sydalia.infra.dialogs.utils;

import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * @see Equalizer
 */
public class XMLElementScannerEqualizer implements Equalizer {
    /**
     * @param o1
     *            Element
     * @param o2
     *            Element
     * @return boolean These functions verifies that all elements are the same by verifying that all
     *         subelements are the same and that respective attributes and values are the same
     * @see Equalizer#equalize(java.lang.Object, java.lang.Object)
     */
    @Override
    public boolean equalize(Object o1, Object o2) {
        // Both arguments must be JDOM Elements, or the cast throws ClassCastException. A null
        // argument fails with NullPointerException as soon as its name is read.
        Element e1 = (Element) o1;
        Element e2 = (Element) o2;
        return equalizeElement(e1, e2);
    }

    /**
     * @param e1
     *            Element
     * @param e2
     *            Element
     * @return boolean These functions verifies that all elements are the same by verifying that all
     *         subelements are the same and that respective attributes and values are the same
     * @see Equalizer#equalize(java.lang.Object, java.lang.Object)
     */
    boolean equalizeElement(Element e1, Element e2) {
        /* compare two elements by looking at name, attributes and children */

        /* step 1: check name */
        if (!e1.getName().equals(e2.getName())) {
            return false;
        }

        /* step 2: check attributes */
        @SuppressWarnings("unchecked")
        List<Attribute> l1 = e1.getAttributes();
        @SuppressWarnings("unchecked")
        List<Attribute> l2 = e2.getAttributes();
        // Attributes are checked before children, so a mismatch here stops the comparison before
        // the recursive walk starts.
        if (!equalizeAttributes(l1, l2)) {
            return false;
        }

        /* step 3: check children */
        @SuppressWarnings("unchecked")
        List<Element> l3 = e1.getChildren();
        @SuppressWarnings("unchecked")
        List<Element> l4 = e2.getChildren();
        // Text content is never compared. Only names, attributes and child elements count, so two
        // elements that differ only in their text are treated as equal.
        return equalizeElementChildren(l3, l4);
    }

    /**
     * @param l1
     *            List
     * @param l2
     *            List
     * @return boolean These function determins if two lists of child elements have the same size
     *         and pairwise equal elements in the same order
     */
    boolean equalizeElementChildren(List<Element> l1, List<Element> l2) {
        /* compares a List of subelements by sequential value */
        if (l1.size() != l2.size()) {
            return false;
        }
        // The sizes were already found equal, so i2 always has a next element whenever i1 does.
        Iterator<Element> i1 = l1.iterator();
        Iterator<Element> i2 = l2.iterator();
        while (i1.hasNext()) {
            Element cur1 = i1.next();
            Element cur2 = i2.next();
            // This recurses once per nesting level, so the recursion depth equals the depth of the
            // document.
            if (!equalizeElement(cur1, cur2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param l1
     *            List
     * @param l2
     *            List
     * @return boolean These function determins if two lists of attributes have the same size and
     *         the same name,value sequence
     */
    boolean equalizeAttributes(List<Attribute> l1, List<Attribute> l2) {
        /* compares a List of Attribute by sequential value */
        if (l1.size() != l2.size()) {
            return false;
        }
        // Attributes are matched by position, not by name. The same attributes listed in a
        // different order make the two lists unequal.
        Iterator<Attribute> i1 = l1.iterator();
        Iterator<Attribute> i2 = l2.iterator();
        while (i1.hasNext()) {
            Attribute cur1 = i1.next();
            Attribute cur2 = i2.next();
            if (!equalizeAttribute(cur1, cur2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param a1
     *            Attribute
     * @param a2
     *            Attribute
     * @return boolean determines if two attributes have the same name and the same value
     */
    boolean equalizeAttribute(Attribute a1, Attribute a2) {
        /* compares to attributes by name (check) and value (exact) */
        if (!a1.getName().equals(a2.getName())) {
            return false;
        }
        // Names must match exactly, and the values are compared case-sensitively.
        return a1.getValue().equals(a2.getValue());
    }
}
