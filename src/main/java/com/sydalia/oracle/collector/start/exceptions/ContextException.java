/*
 * Checked exception with four constructors that pass the message and cause straight to Exception;
 * the no-argument one leaves both unset.
 */
package com.sydalia.oracle.collector.start.exceptions;

public class ContextException extends Exception {

	private static final long	serialVersionUID	= 1L;

	public ContextException() {}

	public ContextException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public ContextException(final String message) {
		super(message);
	}

	public ContextException(final Throwable cause) {
		super(cause);
	}

}
