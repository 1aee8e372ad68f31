/*
 * XPath evaluation through Xalan's XPathAPI, with the same public methods as the Jaxen helper.
 * query drains Xalan's NodeIterator into a list at once and returns an iterator over that list.
 * The typed evaluate methods resolve namespace prefixes from the declarations in scope at the
 * context node. They then pick a conversion by testing the requested type against a fixed order of
 * classes. Iterator results are streamed from Xalan's NodeIterator and detached once exhausted.
 */
package com.sydalia.javaperf.util.xml.xpath;

import com.sydalia.javaperf.util.xml.XMLUtilities;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.xml.transform.TransformerException;

import org.apache.xml.utils.PrefixResolverDefault;
import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

public class XalanXPathHelper extends XPathHelper {

	// protected
	protected XPathHelper createInstance(Node node) {
		return new XalanXPathHelper(node);
	}

	// Package Methods
	XalanXPathHelper() {
	}

	XalanXPathHelper(Node node) {
		super(node);
	}

	// Public Methods

	public Iterator query(Node node, String xpath) throws XPathException {

		NodeIterator ni = null;
		Iterator result = null;

		try {
			// Only the selection can throw TransformerException; draining into a list below
			// declares no checked exception, so it sits outside the try.
			ni = XPathAPI.selectNodeIterator(node, xpath);
		} catch (TransformerException te) {
			throw new XPathException("Unable to perform query", te);
		}

		List l = XMLUtilities.nodeIteratorToList(ni);
		if (l != null)
			result = l.iterator();

		return result;

	}

	public Object evaluate(Node node, String xpath) throws XPathException {

		Object result = null;

		try {
			// object() returns the plain Java value held inside Xalan's XObject result.
			result = XPathAPI.eval(node, xpath).object();
			return result;
		} catch (TransformerException te) {
			throw new XPathException("Unable to evaluate XPath expression", te);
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

		// intValue truncates toward zero, so '3 div 2' gives 1, and NaN gives 0, as does a null
		// result.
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

		// The order of the checks below matters: isAssignableFrom tests whether type is a
		// supertype, so Object.class is handled together with a null type, before the first
		// check, Boolean.
		final Class BOOLEAN = Boolean.class;
		final Class DOCUMENT_FRAGMENT = DocumentFragment.class;
		final Class NUMBER = Number.class;
		final Class DOUBLE = Double.class;
		final Class FLOAT = Float.class;
		final Class ITERATOR = Iterator.class;
		final Class NODE_ITERATOR = NodeIterator.class;
		final Class NODE_LIST = NodeList.class;
		final Class OBJECT = Object.class;
		final Class STRING = String.class;
		final Class XOBJECT = XObject.class;

		try {
			// this.node is both the evaluation context and the source of prefix bindings, so use
			// an instance from getInstance(Node). For example, Node.class fails the Boolean test
			// but passes the DocumentFragment one, so it returns a result tree fragment.
			XObject result = XPathAPI.eval(node, xpath,
					new PrefixResolverDefault(node));

			if (result == null)
				return null;
			else if (type == null || type == OBJECT)
				return result.object();
			else if (type.isAssignableFrom(BOOLEAN))
				return result.bool() ? Boolean.TRUE : Boolean.FALSE;
			else if (type.isAssignableFrom(DOCUMENT_FRAGMENT))
				return result.rtree();
			else if (type.isAssignableFrom(NUMBER))
				return new Double(result.num());
			else if (type.isAssignableFrom(DOUBLE))
				return new Double(result.num());
			else if (type.isAssignableFrom(FLOAT))
				return new Float(result.num());
			else if (type.isAssignableFrom(ITERATOR))
				return new XPathIteratorImpl(result.nodeset());
			else if (type.isAssignableFrom(NODE_ITERATOR))
				return result.nodeset();
			else if (type.isAssignableFrom(NODE_LIST))
				return result.nodelist();
			else if (type.isAssignableFrom(OBJECT))
				return result.object();
			else if (type.isAssignableFrom(STRING))
				return result.str();
			else if (type.isAssignableFrom(XOBJECT))
				return result;
			else {
				// Types that match no branch, such as Integer.class, fall back to the plain Java
				// value of the result.
				return result.object();
			}
		} catch (Throwable cause) {
			// Unlike the Jaxen helper, nothing is printed; the wrapper has no message, and the
			// cause is read back with getParentThrowable.
			throw new XPathException(cause);
		}

	}

	public Object evaluate(Node node, String xpath, Class type)
			throws XPathException {

		final Class BOOLEAN = Boolean.class;
		final Class DOCUMENT_FRAGMENT = DocumentFragment.class;
		final Class NUMBER = Number.class;
		final Class DOUBLE = Double.class;
		final Class FLOAT = Float.class;
		final Class ITERATOR = Iterator.class;
		final Class NODE_ITERATOR = NodeIterator.class;
		final Class NODE_LIST = NodeList.class;
		final Class OBJECT = Object.class;
		final Class STRING = String.class;
		final Class XOBJECT = XObject.class;

		try {
			// Same type dispatch as evaluate(String, Class), but against the given node, and an
			// Iterator request yields the raw nodes through IteratorImpl instead of bound helpers.
			XObject result = XPathAPI.eval(node, xpath,
					new PrefixResolverDefault(node));

			if (result == null)
				return null;
			else if (type == null || type == OBJECT)
				return result.object();
			else if (type.isAssignableFrom(BOOLEAN))
				return result.bool() ? Boolean.TRUE : Boolean.FALSE;
			else if (type.isAssignableFrom(DOCUMENT_FRAGMENT))
				return result.rtree();
			else if (type.isAssignableFrom(NUMBER))
				return new Double(result.num());
			else if (type.isAssignableFrom(DOUBLE))
				return new Double(result.num());
			else if (type.isAssignableFrom(FLOAT))
				return new Float(result.num());
			else if (type.isAssignableFrom(ITERATOR))
				return new IteratorImpl(result.nodeset());
			else if (type.isAssignableFrom(NODE_ITERATOR))
				return result.nodeset();
			else if (type.isAssignableFrom(NODE_LIST))
				return result.nodelist();
			else if (type.isAssignableFrom(OBJECT))
				return result.object();
			else if (type.isAssignableFrom(STRING))
				return result.str();
			else if (type.isAssignableFrom(XOBJECT))
				return result;
			else {
				return result.object();
			}
		} catch (Throwable cause) {
			throw new XPathException(cause);
		}

	}

	/**
	 * Lazily walks a Xalan NodeIterator with a one-node lookahead in next, where null means
	 * nothing is buffered, and returns the DOM nodes unchanged.
	 */
	static class IteratorImpl implements Iterator {

		private NodeIterator delegate;
		private Object next;

		IteratorImpl(NodeIterator delegate) {
			this.delegate = delegate;
		}

		public boolean hasNext() {

			fetchNext();
			return (this.next != null);
		}

		public Object next() {

			fetchNext();
			if (next == null) {
				throw new NoSuchElementException();
			}

			Object current = this.next;
			// Clearing the buffer lets the following fetchNext pull a new node; otherwise next
			// would keep returning the same node.
			this.next = null;
			return current;

		}

		private void fetchNext() {

			if (this.next == null) {
				this.next = this.delegate.nextNode();
				if (this.next == null) {
					// Releases the traversal once nextNode reports the end.
					this.delegate.detach();
				}
			}

		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Same lookahead over a NodeIterator as IteratorImpl, but next hands out each node as a new
	 * XalanXPathHelper bound to it, so relative expressions can be evaluated per match.
	 */
	static class XPathIteratorImpl implements Iterator {

		private NodeIterator delegate;
		private Object next;

		XPathIteratorImpl(NodeIterator delegate) {
			this.delegate = delegate;
		}

		public boolean hasNext() {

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
			return new XalanXPathHelper((Node) current);
		}

		private void fetchNext() {

			if (this.next == null) {
				this.next = this.delegate.nextNode();
				if (this.next == null) {
					this.delegate.detach();
				}
			}

		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

	}
	
}
