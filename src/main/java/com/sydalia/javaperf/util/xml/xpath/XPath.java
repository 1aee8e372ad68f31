/*
 * Node-less XPath contract: each method evaluates against whatever context node the implementing
 * helper was bound to.
 */
package com.sydalia.javaperf.util.xml.xpath;

import java.util.Iterator;

public interface XPath {
	public boolean evaluateAsBoolean(String xpath) throws XPathException;

	public Iterator evaluateAsIterator(String xpath) throws XPathException;

	public String evaluateAsString(String xpath) throws XPathException;

	public Object evaluate(String xpath, Class type) throws XPathException;

}
