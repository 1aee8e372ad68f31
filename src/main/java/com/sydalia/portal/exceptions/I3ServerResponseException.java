package com.sydalia.portal.exceptions;

/**
 * Thrown when the adapter web service returns an error code; the message is the localized error text.
 */
public class I3ServerResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	public I3ServerResponseException(String msg) {
		super(msg);
	}
}
