package com.sydalia.javaperf.security;

/**
 * Thrown when a user cannot be authenticated with the credentials given, as opposed to a
 * failure of the security system itself.
 */
public class AuthenticationException extends SecurityException {
	private static final long serialVersionUID = 1L;

	public AuthenticationException() {
		super();
	} /* end of constructor */

	public AuthenticationException(String msg) {
		super(msg);
	} /* end of constructor */

	public AuthenticationException(String msg, Exception parent) {
		super(msg, parent);
	} /* end of constructor */
} /* end of AuthenticationException class */
