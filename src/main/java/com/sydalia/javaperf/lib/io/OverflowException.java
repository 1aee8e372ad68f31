package com.sydalia.javaperf.lib.io;

import java.io.IOException;

/**
 * An overflow has been detected
 * 
 */
public class OverflowException extends IOException {

	private static final long serialVersionUID = 1L;

	/** Constructor */
	public OverflowException() {
		// The message is fixed. Since this is an IOException, existing IOException handlers also
		// catch it.
		super("overflow");
	}
}
