/*
 * Session-failure exception whose constructors all forward to ITLException. The two-argument form
 * passes an explicit null cause, which gives the same result as ITLException's own two-argument
 * constructor.
 */
package com.sydalia.autodiscovery.shared;

public class SessionException extends ITLException
{
    private static final long serialVersionUID = -5880602408778580936L;
    public SessionException(String message, int statusType)
    {
        super(message, statusType, null);
    }

    public SessionException(String message, int statusType, Throwable cause)
    {
        super(message, statusType, cause);
    }
    
    public SessionException(String resourceID, Object[] params, int statusType, Throwable cause)
    {
        super(resourceID, params, statusType, cause);
    }

    public SessionException(String resourceID, Object[] params, int statusType)
    {
        super(resourceID, params, statusType);
    }

}
