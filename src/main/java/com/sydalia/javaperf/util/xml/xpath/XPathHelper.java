/*
 * Base for the XPath helpers. A class-wide shared instance is chosen once at class load: Jaxen if
 * it can be built, Xalan otherwise. getInstance(Node) asks that instance for a new helper of the
 * same kind bound to a context node. The string-based query methods parse the text into a DOM
 * first, the single-result methods take the first match, and the node-less evaluate methods route
 * through evaluate(String, Class) against the bound node.
 */
package com.sydalia.javaperf.util.xml.xpath;

import com.sydalia.javaperf.util.xml.XMLUtilities;

import java.util.Iterator;

import org.w3c.dom.Node;

public abstract class XPathHelper implements XPath {

	private static XPathHelper helper = null;

	static {

		try {

			// Catching Throwable rather than Exception lets an Error, such as a class-loading
			// error when Jaxen is absent, fall through to the Xalan helper.
			helper = new JaxenXPathHelper();

		} catch (Throwable t) {

			helper = new XalanXPathHelper();

		}

	}

	public static XPathHelper getInstance() {
		return helper;
	}

	public static XPathHelper getInstance(Node node) {
		return getInstance().createInstance(node);
	}

	// Protected
	protected abstract XPathHelper createInstance(Node node);

	protected XPathHelper() {
	}

	protected XPathHelper(Node node) {
		this.node = node;
	}

	// Protected
	protected Node node = null;

	// Public Methods

	public Iterator query(String data, String xpath) throws XPathException {

		Iterator result = null;

		try {
			// Each call parses data into a new DOM, so repeated queries on the same text re-parse
			// it every time; parse and query failures alike come back as one XPathException.
			Node node = XMLUtilities.stringToNode(data);
			result = query(node, xpath);
			return result;
		} catch (Exception ex) {
			throw new XPathException("Unable to perform query", ex);
		}

	}

	public abstract Iterator query(Node node, String xpath)
			throws XPathException;

	public abstract Object evaluate(Node node, String xpath)
			throws XPathException;

	public Node querySingle(String data, String xpath) throws XPathException {

		Node result = null;

		Iterator it = query(data, xpath);

		if (it.hasNext()) {
			result = (Node) it.next();
		}

		return result;

	}

	public Node querySingle(Node node, String xpath) throws XPathException {
		Node result = null;
		Iterator it = query(node, xpath);

		if (it.hasNext()) {
			result = (Node) it.next();
		}

		return result;

	}

	public String querySingleString(String data, String xpath)
			throws XPathException {

		Node n;

		// DOM getNodeValue is null for element and document nodes, so text comes back only when
		// the expression selects attributes or text, e.g. '//item/@id' rather than '//item'.
		if ((n = querySingle(data, xpath)) != null)
			return n.getNodeValue();
		else
			return null;

	}

	public String querySingleString(Node node, String xpath)
			throws XPathException {

		Node n;

		if ((n = querySingle(node, xpath)) != null)
			return n.getNodeValue();
		else
			return null;

	}

	public boolean evaluateAsBoolean(String xpath) throws XPathException {
		// Comparing with Boolean.TRUE turns a null result into false.
		return Boolean.TRUE.equals(evaluate(xpath, Boolean.class));
	}

	public abstract boolean evaluateAsBoolean(Node node, String xpath)
			throws XPathException;

	public abstract int evaluateAsInt(Node node, String xpath)
			throws XPathException;

	public Iterator evaluateAsIterator(String xpath) throws XPathException {
		return (Iterator) evaluate(xpath, Iterator.class);
	}

	public abstract Iterator evaluateAsIterator(Node node, String xpath)
			throws XPathException;

	public String evaluateAsString(String xpath) throws XPathException {
		return (String) evaluate(xpath, String.class);
	}

	public abstract String evaluateAsString(Node node, String xpath)
			throws XPathException;

	public abstract Object evaluate(String xpath, Class type)
			throws XPathException;

	public abstract Object evaluate(Node node, String xpath, Class type)
			throws XPathException;

}
