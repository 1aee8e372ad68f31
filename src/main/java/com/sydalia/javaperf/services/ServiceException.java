package com.sydalia.javaperf.services;

/**
 * This exception is thrown by service implementations.
 *
 */
public class ServiceException
    extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Only a message constructor exists, so callers cannot attach a cause.
     */
    public ServiceException(String msg)
    {
        super(msg);
    }
}
