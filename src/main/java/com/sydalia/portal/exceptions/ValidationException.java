package com.sydalia.portal.exceptions;

/**
 * Thrown when data in an adapter response fails validation for the renderer.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException(String msg) {
		super(msg);
	}
}
