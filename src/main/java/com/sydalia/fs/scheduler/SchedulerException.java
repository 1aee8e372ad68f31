package com.sydalia.fs.scheduler;

/**
 * thrown when the report scheduler cannot schedule or start the report jobs
 */
public class SchedulerException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SchedulerException(String message)
    {
        super(message);
    }

    public SchedulerException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
