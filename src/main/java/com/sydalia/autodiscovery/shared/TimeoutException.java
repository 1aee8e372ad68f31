/*
 * Timeout exception whose status is fixed at TIMEOUT_PROBLEM in every constructor. Callers supply
 * only a message, or a resource id with params, plus an optional cause.
 */
package com.sydalia.autodiscovery.shared;

public class TimeoutException extends ITLException
{
    private static final long serialVersionUID = 1L;
    public TimeoutException(String message)
    {
        super(message, TIMEOUT_PROBLEM);
    }
    
    public TimeoutException(String message, Throwable cause)
    {
        super(message, TIMEOUT_PROBLEM, cause);
    }

    public TimeoutException(String resourceID, Object[] params, Throwable cause)
    {
        super(resourceID, params, TIMEOUT_PROBLEM, cause);
    }
    
    public TimeoutException(String resourceID, Object[] params)
    {
        super(resourceID, params, TIMEOUT_PROBLEM);
    }
}
