package com.sydalia.javaperf.integration.query;

/**
 * Thrown when an <code>InfrastructureQuery</code> cannot be sent to
 * i3 FocalPoint or its results cannot be used.
 */
public class InfrastructureQueryException extends Exception {
	private static final long serialVersionUID = 1L;

	public InfrastructureQueryException(String message) {
		super(message);
	}

	public InfrastructureQueryException(String message, Throwable cause) {
		super(message, cause);
	}
}
