package com.sydalia.javaperf.security;

public class SecuritySystemUnavailableException extends SecurityException {
	private static final long serialVersionUID = 1L;
	/**
	 * Shadows the superclass field; getParent reads the superclass copy, which the constructor
	 * also sets.
	 */
	private Exception parent = null;

	public SecuritySystemUnavailableException() {
		super("The I3 security system is unavailable."); //$NON-NLS-1$
	} /* end of constructor */

	public SecuritySystemUnavailableException(String msg) {
		super(msg);
	} /* end of constructor */

	public SecuritySystemUnavailableException(String msg, Exception parent) {
		super(msg, parent);
		this.parent = parent;
	} /* end of constructor */
} /* end of SecuritySystemUnavailableException class */
