/*
 * Checked exception type with the four standard constructors and no added state.
 */
package com.sydalia.portal.upgrade.util;

public class UnmappedValueException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnmappedValueException() {
	}

	public UnmappedValueException(String msg) {
		super(msg);
	}

	public UnmappedValueException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public UnmappedValueException(Throwable cause) {
		super(cause);
	}

}
