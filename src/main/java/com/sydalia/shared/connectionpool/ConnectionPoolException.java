package com.sydalia.shared.connectionpool;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * ConnectionPoolException is an internal exception that extends the PssInternalException.
 * It is thrown by the connection pools (getting, creating and defining connections and pools),
 * and can be used by any caller to the connection pool module.
 */
public class ConnectionPoolException extends PssInternalException
{

	/**
	 * Construct exception with a message.
	 *
	 * @param message the message
	 */
	public ConnectionPoolException(String message)
	{
		super(message);
	}

	/**
	 * Construct new Exception in relation with a throwable.
	 *
	 * @param message the message
	 * @param cause the exception cause, usually the SQLException of the driver
	 */
	public ConnectionPoolException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
