package com.sydalia.api.pwdataload;

/**
 * The PW Data Load Exception
 *
 */
public class PWDataLoadException extends Exception
{
	/**
	 * This is a checked exception thrown by configuration and load paths. The Exception
	 * constructor keeps the cause for the stack trace.
	 */
	public PWDataLoadException()
    {
		super();
    }

    /**
     * @param msg - the error message of this exception
     */
	public PWDataLoadException(String msg)
    {
		super(msg);
    }

	/**
     * @param ex - inner exception 
     */
    public PWDataLoadException(Exception ex)
    {
		super (ex);
    }
}
