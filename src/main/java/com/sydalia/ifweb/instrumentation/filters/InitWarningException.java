package com.sydalia.ifweb.instrumentation.filters;

/**
 * Used for when an Exception must be thrown but due to supportability 
 * the servlet cannot unload. 
 * <p>
 * Example usage is for when a required resource does not have al the required
 * access. In this case scenario it must be allowed to load but unusable until
 * the correct permission is given.
 * <p>
 */
public class InitWarningException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Standard Constructor
	 * @param msg String
	 */
	public InitWarningException(final String msg) {
		super(msg);
	}
}
