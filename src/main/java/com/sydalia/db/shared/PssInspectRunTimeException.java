/*
 * Unchecked base exception for this package's errors, with a message and an optional cause.
 */
package com.sydalia.db.shared;

public class PssInspectRunTimeException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public PssInspectRunTimeException(String message, Throwable t) {
		super(message, t);
	}
	public PssInspectRunTimeException(String message) {
		super(message);
	}
}
