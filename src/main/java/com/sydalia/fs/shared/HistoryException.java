package com.sydalia.fs.shared;

/**
 * thrown when there is not enough history data to run a report (capacity planning)
 */
public class HistoryException extends Exception
{
    private static final long serialVersionUID = 1L;

    public HistoryException(String message)
    {
        super(message);
    }
}
