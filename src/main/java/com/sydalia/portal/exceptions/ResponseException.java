package com.sydalia.portal.exceptions;

/**
 * Thrown when an adapter response is malformed or holds no data; the message is shown to the user.
 */
public class ResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResponseException(String msg) {
		super(msg);
	}
}
