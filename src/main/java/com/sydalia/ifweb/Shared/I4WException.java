/*
 * Checked exception that wraps either another exception as cause or a message.
 */
package com.sydalia.ifweb.Shared;

public class I4WException extends Exception 
{
	private static final long serialVersionUID = 2295953443522884554L;

	public I4WException(Exception ex)
	{
		super(ex);
	}
	
	public I4WException(String str)
	{
		super(str);
	}

}
