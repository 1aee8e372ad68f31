package com.sydalia.pw.scheduler;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Used for failures of the PW scheduler and its tasks. Wraps a message and, optionally, a cause.
 */
public class SchedulerException extends PssInternalException {

	/**
	 * Creates a SchedulerException
	 * @param message exception message
	 */
	public SchedulerException(String message) {
		super(message);
	}

	/**
	 * Creates a SchedulerException
	 * @param message exception message
	 * @param cause Original exception causing this exception
	 */
	public SchedulerException(String message, Throwable cause) {
		super(message, cause);
	}

}
