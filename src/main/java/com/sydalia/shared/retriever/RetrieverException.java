package com.sydalia.shared.retriever;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * RetrieverException is an internal exception that extends the PssInternalException.
 * It is thrown by methods in the Retriever data access module, and can be used
 * by any caller to the Retriever module.
 */
public class RetrieverException extends PssInternalException
{

	/**
	 * Creates a <code>RetrieverException</code> instance.
	 *
	 * @param message the message to print out
	 */
	public RetrieverException(String message)
	{
		super(message);
	}

	/**
	 * Creates a <code>RetrieverException</code> with the specified detail
	 * message and cause.
	 *
	 * @param message the message to print out
	 * @param cause   the Throwable of the cause
	 */
	public RetrieverException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
