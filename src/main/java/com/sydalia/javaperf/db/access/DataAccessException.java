package com.sydalia.javaperf.db.access;

/**
 * Thrown when reading or writing performance data through a DataAccessInterface fails.
 */
public class DataAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataAccessException(String message) {
		super(message);
	}

	public DataAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
