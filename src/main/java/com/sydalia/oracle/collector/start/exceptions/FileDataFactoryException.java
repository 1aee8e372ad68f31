/*
 * Failure raised by FileDataFactory, for example for an unknown flag name; both constructors only
 * forward the message and optional cause to PssInternalException.
 */
package com.sydalia.oracle.collector.start.exceptions;

import com.sydalia.shared.util.exception.PssInternalException;

public class FileDataFactoryException extends PssInternalException {

	private static final long	serialVersionUID	= 1L;

	public FileDataFactoryException(String message) {
		super(message);
	}

	public FileDataFactoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
