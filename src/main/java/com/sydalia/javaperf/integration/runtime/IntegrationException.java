/*
 * Unchecked wrapper holding the failure that reflective extension creation hit; getCause returns
 * the stored throwable.
 */
package com.sydalia.javaperf.integration.runtime;

public class IntegrationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final Throwable cause;

	public IntegrationException(Throwable cause) {
    	this.cause = cause;
    }

	public Throwable getCause() {
    	return cause;
    }

}
