package com.sydalia.pw.summary;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Used for failures while summarizing statistics to the next level. Wraps a message and the cause.
 */
public class SummaryException extends PssInternalException {

	/**
	 * Creates a SummaryException
	 * @param message exception message
	 * @param cause Original exception causing this exception
	 */
	public SummaryException(String message, Throwable cause) {
		super(message, cause);
	}

}
