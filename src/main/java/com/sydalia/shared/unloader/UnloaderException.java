package com.sydalia.shared.unloader;

import com.sydalia.shared.util.exception.PssInternalException;

/*
 * UnloaderException is an internal exception that extends the PssInternalException.
 * It thrown by methods in the Unloader data access module, and can be used 
 * by any caller to the Unloader module.
 */

public class UnloaderException extends PssInternalException
{

	/**
	  * Construct exception with a message.
	  *
	  * @param p_message - the message 
	  */
	public UnloaderException(String p_message)
	{
		// Message only, with no cause attached.
		super(p_message);
	}

	/**
	* Construct new Exception in relation with a throwable.<BR>
	*
	* @param p_message - the message
	* @param cause - the exception cause
	*/
	public UnloaderException(String p_message, Throwable cause)
	{
		// Keeps the cause so callers such as returnGeneralError can read a SQLException from it.
		super(p_message,cause);
	}

	

}
