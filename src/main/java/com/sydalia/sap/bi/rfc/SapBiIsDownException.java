/*
 * SapBiException subtype holding only a message and an optional cause, so callers can catch it
 * separately.
 */
package com.sydalia.sap.bi.rfc;

import com.sydalia.sap.bi.communication.SapBiException;

public class SapBiIsDownException extends SapBiException{

	private static final long serialVersionUID = -7937059848488925742L;

	public SapBiIsDownException(String message)
	{
		super(message);
	}
	
	public SapBiIsDownException(String message, Throwable e)
	{
		super(message, e);
	}
	

}
