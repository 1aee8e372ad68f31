/*
 * XPath failures as a subtype of XMLException, so one catch covers both; each constructor just
 * forwards its arguments to XMLException.
 */
package com.sydalia.javaperf.util.xml.xpath;

import com.sydalia.javaperf.util.xml.XMLException;

public class XPathException extends XMLException {

	public XPathException() {
		super();
	}

	public XPathException(String message) {
		super(message);
	}

	public XPathException(Throwable parentThrowable) {
		super(parentThrowable);
	}

	public XPathException(String message, Throwable parentThrowable) {
		super(message, parentThrowable);
	}

}
