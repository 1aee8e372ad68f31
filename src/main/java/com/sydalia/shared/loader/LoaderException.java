package com.sydalia.shared.loader;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * LoaderException is an internal exception that extends the PssInternalException.
 * It is thrown by methods in the Loader data access module, and can be used
 * by any caller to the Loader module.
 */
public class LoaderException extends PssInternalException
{

	/**
	 * Construct exception with a message.
	 *
	 * @param message the message
	 */
	public LoaderException(String message)
	{
		super(message);
	}

	/**
	 * Construct new Exception in relation with a throwable.
	 *
	 * @param message the message
	 * @param cause the exception cause
	 */
	public LoaderException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
