/*
 * Decides whether two JDOM elements match in content by recursively comparing element names, then
 * attributes pairwise in list order by name and value, then child elements pairwise in list order.
 * Text is never compared, so elements differing only in text count as equal, while the same
 * attributes in another order count as different.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.utils;

import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

public class XMLElementScannerEqualizer implements Equalizer
{

    /**
     * Both arguments must be Elements; anything else throws ClassCastException.
     */
    @Override
    public boolean equalize(Object o1, Object o2)
    {
        Element e1 = (Element)o1;
        Element e2 = (Element)o2;

        return equalizeElement(e1, e2);
    }

    boolean equalizeElement(Element e1, Element e2)
    {
        if (! e1.getName().equals(e2.getName()))
            return false;

        List l1 = e1.getAttributes();
        List l2 = e2.getAttributes();

        if (! equalizeAttributes(l1, l2))
            return false;

        l1 = e1.getChildren();
        l2 = e2.getChildren();

        return equalizeElementChildren(l1,l2);
    }

    boolean equalizeElementChildren(List l1, List l2)
    {
        // Checking sizes first ensures it2 never runs out while it1 still has items.
        if (l1.size() != l2.size())
            return false;

        Iterator it1 = l1.iterator();
        Iterator it2 = l2.iterator();

        while (it1.hasNext())
        {
            if (! equalizeElement((Element)it1.next(), (Element)it2.next()))
                return false;
        }

        return true;
    }

    boolean equalizeAttributes(List l1, List l2)
    {
        // Same size guard as for children, so the pairwise loop stays in step.
        if (l1.size() != l2.size())
            return false;

        Iterator it1 = l1.iterator();
        Iterator it2 = l2.iterator();

        while (it1.hasNext())
        {
            if (! equalizeAttribute((Attribute)it1.next(), (Attribute)it2.next()))
                return false;
        }

        return true;
    }

    boolean equalizeAttribute(Attribute a1, Attribute a2)
    {
        if (a1.getName().equals(a2.getName()))
            return (a1.getValue().equals(a2.getValue()));
        else
            return false;
    }
}
