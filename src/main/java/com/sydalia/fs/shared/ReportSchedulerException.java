package com.sydalia.fs.shared;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * General Report Scheduler Exception Class.
 */
public class ReportSchedulerException extends PssInternalException {

    /**
     * Creates an ReportSchedulerException
     * @param message exception message
     */
    public ReportSchedulerException(String message) {
        // The message is passed to the superclass unchanged.
        super(message);
    }

    /**
     * Creates an ReportSchedulerException
     * @param message exception message
     * @param cause Original exception causing this exception
     */
    public ReportSchedulerException(String message, Throwable cause) {
        // The cause is kept, so the stack trace of the first failure stays reachable.
        super(message, cause);
    }
    
}
