package com.sydalia.autodiscovery.client;

import com.sydalia.autodiscovery.shared.BaseRuntimeException;

/**
 * This exception represent a runtime exception
 * that will be used to call the client from the exception. The other side will wrap it
 * on the proxy side.
 */
public class ADRuntimeException extends BaseRuntimeException
{
	/**
	 * The constructors only pass their arguments to BaseRuntimeException and add no state of their
	 * own.
	 */
	private static final long serialVersionUID = 641410881156654894L;
	
	//exception status values
	public final static int INVALID_CONFIG_FILE = 1;
	
	/**
	 * Creates an AD runtime exception.
	 * @param status
	 * @param message
	 * @param cause
	 */
	public ADRuntimeException(int status, String message, Throwable cause) {
		super(status, message, cause);
	}
	
	/**
	 * Creates an AD runtime exception.
	 * @param status
	 * @param message
	 */
	public ADRuntimeException(int status, String message) {
		super(status, message);
	}	
	
	/**
	 * Creates an AD runtime exception.
	 * @param status
	 * @param resourceID
	 * @param params
	 * @param cause
	 */
	public ADRuntimeException(int status, String resourceID, Object[] params, Throwable cause) {
		super(status, resourceID, params, cause);
	}
}
