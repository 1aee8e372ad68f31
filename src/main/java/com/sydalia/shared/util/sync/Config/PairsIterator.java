/*
 * Adapts an iterator over JDOM elements into an iterator over one named attribute of each element,
 * and delegates hasNext and remove unchanged.
 */
package com.sydalia.shared.util.sync.Config;

import java.util.Iterator;

import org.jdom.Element;

public class PairsIterator implements Iterator {
    private Iterator<?> iter;
    private String attribute;
    
    public PairsIterator(Iterator<?> iterator,String _attribute) {
        iter = iterator;
        attribute = _attribute;
    }    
    
    public boolean hasNext() {
        return iter.hasNext();
    }

    /**
     * Each underlying item must be an Element, and a child without the attribute yields null.
     */
    public Object next() {
    	Element pair = (Element)(iter.next());
        return pair.getAttributeValue(attribute);
    }

    public void remove() {
        iter.remove();
    }
}
