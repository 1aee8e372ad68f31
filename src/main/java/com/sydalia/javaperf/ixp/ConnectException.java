package com.sydalia.javaperf.ixp;

/**
 * Checked exception that carries only a message; no cause is attached.
 */
public class ConnectException extends Exception 
{
	/**
	 * The default serial version UID for the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This constructs a custom exception with tha given message text.
	 */
	public ConnectException(String message)
	{
		super(message);
	}
}
