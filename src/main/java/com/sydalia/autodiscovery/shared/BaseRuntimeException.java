package com.sydalia.autodiscovery.shared;

import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.StringUtils;

/**
 * Unchecked counterpart of BaseException, with the same status field and the same constructors.
 */
public class BaseRuntimeException extends RuntimeException 
{
    private static final long serialVersionUID = -1153194887000938090L;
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
    public BaseRuntimeException(int status, String message)
    {
        this(status, message, (Throwable) null /* cause */);
    }

    public BaseRuntimeException(int status, String message, Throwable cause)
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
    public BaseRuntimeException(int status, String resourceID, Object[] params, Throwable cause)
    {
        // The resource id is translated into the message text first, so the stored message is
        // never the raw id.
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
