/*
 * Copy-failure exception that adds nothing of its own: each constructor passes its arguments
 * straight to ITLException, which keeps the message, status type and optional cause.
 */
package com.sydalia.autodiscovery.shared;

public class CopyFileException extends ITLException
{
	private static final long serialVersionUID = 1L;
	public CopyFileException(String message, int statusType)
	{
		super(message, statusType);
		
	}

	public CopyFileException(String message, int statusType, Throwable cause)
	{
		super(message, statusType, cause);
	}

    /**
     * ITLException turns resourceID and params into the message text through ADLogger translation.
     */
    public CopyFileException(String resourceID, Object[] params, int statusType, Throwable cause)
    {
        super(resourceID, params, statusType, cause);
    }
    
    public CopyFileException(String resourceID, Object[] params, int statusType)
    {
        super(resourceID, params, statusType);
    }
}
