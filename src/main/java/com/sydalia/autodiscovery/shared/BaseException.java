package com.sydalia.autodiscovery.shared;

import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.StringUtils;

/**
 * Checked exception that carries an integer status next to its message.
 */
public class BaseException extends Exception
{
	private static final long serialVersionUID = -6636382827057190697L;
	/**
	 * Holds the status of the exception e.g. General problem.
	 */
	private int m_status;
	
	/**
	 * Constructor
	 * 
	 * @param message
	 *            exception message
	 */
	public BaseException(int status, String message)
	{
		this(status, message, (Throwable) null /* cause */);
	}
	
	public BaseException(int status, String message, Throwable cause)
	{
		super(message, cause);
		
        m_status = status;		
	}
	
	/*
	 * Constructor
	 * 
	 * @param resourceID
	 *            id of the message
	 * 
	 * @param cause
	 *            the original exception use this constructor if you want to
	 *            create a copy of the exception and store the original in the
	 *            'Cause'
	 */
	public BaseException(int status, String resourceID, Object[] params, Throwable cause)
	{
		// The message is resolved from a resource id with params before the exception is built, so
		// getMessage returns the translated text.
		this(status, ADLogger.sharedlogger.getMSGTranslation(resourceID, null /* className */, params), cause);
	}

    /**
     * get Exception status code
     * 
     * @return the exception status
     */
    public int getExceptionStatus()
    {
        return m_status;
    }

    public String getStackTraceStr()
    {
        return StringUtils.getStackTraceStr(this);
    }
}
