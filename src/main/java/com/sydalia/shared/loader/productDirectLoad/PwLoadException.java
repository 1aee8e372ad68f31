/*
 * Checked exception for the direct product load, carrying a message and optionally the wrapped
 * cause.
 */
package com.sydalia.shared.loader.productDirectLoad;

import com.sydalia.shared.util.exception.PssInternalException;

public class PwLoadException extends PssInternalException
{
	public PwLoadException(String message)
	{
		super(message);
	}
	
	public PwLoadException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
