package com.sydalia.javaperf.ixp;

/**
 * This exception is used by query filter and paging filter objects to describe invalid parameter
 * values passed during setting in the parameter setter methods.
 */
public class ParameterException extends Exception 
{
	
	/**
	 * The default serial version UID for the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The constructor for this exception class.  This constructor accepts only a single string
	 * parameter used to describe the error.
	 * 
	 * Param: msg  This is the message description.
	 */
	ParameterException(String msg)
	{
		// The constructor is package-private, so only classes in this package can create this
		// exception.
		super(msg);
	}
}
