/*
 * Jaxen-based XPath evaluation over DOM nodes: each call compiles the expression into a new
 * DOMXPath, then either selects nodes or converts the result to the requested type, and wraps
 * failures in XPathException. Methods that take a Node use that node as the context.
 * evaluate(String, Class) instead uses the node bound by createInstance and hands node sets out as
 * new helpers, one per match.
 */
package com.sydalia.javaperf.util.xml.xpath;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.jaxen.JaxenException;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Node;

public class JaxenXPathHelper extends XPathHelper {

	// protected
	protected XPathHelper createInstance(Node node) {
		// getInstance(Node) calls this on the shared instance to get a helper of the same kind
		// bound to node.
		return new JaxenXPathHelper(node);
	}

	// Package Methods
	JaxenXPathHelper() {
	}

	JaxenXPathHelper(Node node) {
		super(node);
	} // Public Methods

	public Iterator query(Node node, String xpath) throws XPathException {

		Iterator result = null;

		try {
			org.jaxen.XPath xp = new DOMXPath(xpath);
			List l = xp.selectNodes(node);
			if (l != null)
				result = l.iterator();
			return result;
		} catch (JaxenException je) {
			throw new XPathException("Unable to perform query", je);
		}

	}

	public Object evaluate(Node node, String xpath) throws XPathException {

		Object result = null;

		try {
			org.jaxen.XPath xp = new DOMXPath(xpath);
			result = xp.evaluate(node);
			return result;
		} catch (JaxenException je) {
			throw new XPathException("Unable to evaluate XPath expression", je);
		}

	}

	public boolean evaluateAsBoolean(Node node, String xpath)
			throws XPathException {

		Boolean result = (Boolean) evaluate(node, xpath, Boolean.class);
		if (result == null)
			return false;
		else
			return result.booleanValue();

	}

	public int evaluateAsInt(Node node, String xpath) throws XPathException {

		// intValue truncates toward zero, so 2.9 gives 2, and NaN, as from number('abc'), gives 0,
		// just like a null result.
		Number result = (Number) evaluate(node, xpath, Number.class);
		if (result != null)
			return result.intValue();
		else
			return 0;

	}

	public Iterator evaluateAsIterator(Node node, String xpath)
			throws XPathException {
		return (Iterator) evaluate(node, xpath, Iterator.class);
	}

	public String evaluateAsString(Node node, String xpath)
			throws XPathException {
		return (String) evaluate(node, xpath, String.class);
	}

	public Object evaluate(String xpath, Class type) throws XPathException {

		// All branches use this.node as the context, so call this on an instance from
		// getInstance(Node); the shared getInstance() instance is built without a node.
		try {
			DOMXPath result = new DOMXPath(xpath);
			if (result == null)
				return null;
			else if (type == null)
				return result;
			else if (type.isAssignableFrom(Boolean.class)) {
				return result.booleanValueOf(this.node) ? Boolean.TRUE
						: Boolean.FALSE;
			} else if (type.isAssignableFrom(Number.class)) {
				return result.numberValueOf(this.node);
			} else if (type.isAssignableFrom(Double.class)) {
				return new Double(result.numberValueOf(this.node)
						.doubleValue());
			} else if (type.isAssignableFrom(Float.class)) {
				return new Float(result.numberValueOf(this.node).floatValue());
			} else if (type.isAssignableFrom(Iterator.class)) {
				// A result that is not a List, such as a number from 'count(//a)', fails the cast
				// and leaves through the catch as an XPathException.
				Object selected = result.evaluate(this.node);
				return new XPathIteratorImpl(((List) selected).iterator());
			} else if (type.isAssignableFrom(String.class)) {
				return result.stringValueOf(this.node);
			} else
				return result;
		} catch (Throwable cause) {
			// The trace goes to standard error first; the wrapper carries no message, only the
			// cause through getParentThrowable.
			cause.printStackTrace();
			throw new XPathException(cause);
		}

	}

	public Object evaluate(Node node, String xpath, Class type)
			throws XPathException {

		try {
			DOMXPath domXPath = new DOMXPath(xpath);
			// Object.class is tested first because every class is assignable to it and would
			// otherwise take the Boolean branch.
			if (type == null || type == Object.class)
				return domXPath.evaluate(node);
			else if (type.isAssignableFrom(Boolean.class)) {
				return domXPath.booleanValueOf(node) ? Boolean.TRUE
						: Boolean.FALSE;
			} else if (type.isAssignableFrom(Number.class)) {
				return domXPath.numberValueOf(node);
			} else if (type.isAssignableFrom(Double.class)) {
				return new Double(domXPath.numberValueOf(node).doubleValue());
			} else if (type.isAssignableFrom(Float.class)) {
				return new Float(domXPath.numberValueOf(node).floatValue());
			} else if (type.isAssignableFrom(Iterator.class)) {
				// Here the iterator yields the DOM nodes themselves, not helpers as in
				// evaluate(String, Class).
				return domXPath.selectNodes(node).iterator();
			} else if (type.isAssignableFrom(String.class)) {
				return domXPath.stringValueOf(node);
			} else
				return domXPath.evaluate(node);
		} catch (Throwable cause) {
			cause.printStackTrace();
			throw new XPathException(cause);
		}

	}

	/**
	 * Buffers one element in next, with null meaning nothing is buffered, and hands out each node
	 * wrapped in a new JaxenXPathHelper bound to it.
	 */
	static class XPathIteratorImpl implements Iterator {

		private Iterator delegate;
		private Object next;

		XPathIteratorImpl(Iterator delegate) {
			this.delegate = delegate;
		}

		public boolean hasNext() {

			// Repeated hasNext calls do not advance, since fetchNext only pulls from the delegate
			// when nothing is buffered.
			fetchNext();
			return (this.next != null);
		}

		public Object next() {
			fetchNext();
			if (next == null) {
				throw new NoSuchElementException();
			}
			Object current = this.next;
			this.next = null;
			return new JaxenXPathHelper((Node) current);
		}

		private void fetchNext() {

			if (this.next == null && this.delegate.hasNext()) {
				this.next = this.delegate.next();
			}

		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

	}
	
}
