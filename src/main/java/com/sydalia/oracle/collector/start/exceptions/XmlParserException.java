package com.sydalia.oracle.collector.start.exceptions;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Raised by XmlParser when an XML file cannot be parsed or an element looked up by attribute is
 * missing, repeated or cannot be read.
 */
public class XmlParserException extends PssInternalException {

	private static final long	serialVersionUID	= 1L;

	public XmlParserException(String message) {
		super(message);
	}

	public XmlParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
