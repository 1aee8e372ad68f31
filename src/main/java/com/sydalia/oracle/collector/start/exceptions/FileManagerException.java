package com.sydalia.oracle.collector.start.exceptions;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Raised by FileManager when a collector file cannot be resolved, opened, created or cleared; the
 * underlying failure, if any, is kept as the cause.
 */
public class FileManagerException extends PssInternalException {

	private static final long	serialVersionUID	= 1L;

	public FileManagerException(String message) {
		super(message);
	}

	public FileManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
