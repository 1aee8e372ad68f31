/*
 * Checked exception that carries only a message string; the adaptors wrap any failure while
 * running a request in it.
 */
package com.sydalia.storage.agent.adaptors;

/**
 * 
 * Exception while running the adaptor
 * 
 *
 */
public class AdaptorException extends Exception {

	private static final long serialVersionUID = 1L;

	public AdaptorException(String errorMessage) {
		super(errorMessage);		
	}
}
