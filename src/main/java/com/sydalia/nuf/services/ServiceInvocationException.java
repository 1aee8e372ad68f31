package com.sydalia.nuf.services;

import com.sydalia.shared.util.exception.PssInternalException;

import java.io.Serializable;

/**
 * Exception which is thrown by services in case of error.
 *
 *
 */
public class ServiceInvocationException extends RuntimeException implements Serializable {

	/** Serial VUID. */
	private static final long serialVersionUID = 8799683376193406857L;

	/**
	 * @param errorMessage the error message.
	 */
	public ServiceInvocationException(String errorMessage) {
		super(errorMessage);
	}

	/**
	 * @param e PssInternalException
	 */
	public ServiceInvocationException(PssInternalException e) {
		super(e.getLocalizedMessage());
	}

	/**
	 * @param e Exception
	 */
	public ServiceInvocationException(Exception e) {
		// Keeps only the localized message of the wrapped exception, not the exception as cause,
		// so its stack trace does not travel with it.
		super(e.getLocalizedMessage());
	}

}
