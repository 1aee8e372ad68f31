package com.sydalia.shared.pres;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * <code> PresException </code> Specific exception for presover package
 */
public class PresException extends PssInternalException
{
	/**
	 * The message is passed as given, not translated.
	 */
	public PresException(String message)
	{
		super(message);
	}
	
	public PresException(String message, Throwable cause) 
	{
		super(message, cause);
	}
}
