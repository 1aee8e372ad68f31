/*
 * Exception type used to report failures raised inside the purge package.
 */
package com.sydalia.pw.purge;

import com.sydalia.shared.util.exception.PssInternalException;

public class PurgeException extends PssInternalException {

	 /**
	 * Fault exception for purge
	 * 
	 */
	public PurgeException(String err) {
		super(err);
	}

	public PurgeException(String err, Throwable t) {
		super(err, t);
	}

}
