package com.sydalia.shared.unloader;

/**
 * This class is an extension of UnloaderException, and is thrown by the unloader module (internally).
 * It adds into the UnloaderException message information about what query ID was in use
 * when the exception was thrown. 
 */
public class UnloaderJDBCException extends UnloaderException
{

	/**
	 * Construct the Exception with specific message
	 */
	public UnloaderJDBCException(String message)
	{
		super(message);
	}

	/**
	* Construct new Exception in relation with a throwable.<BR>
	*/
	public UnloaderJDBCException(String message, Throwable cause)
	{
		
		super(message,cause);
	}

	/**
	 * This method adds in the message the queryID
	 */
	public static String toMessage(String message, String queryID)
	{
		// Appends the query id to the message, for example "timeout" and "q7" give "timeout in
		// query id : q7".
		return message + " in query id : " + queryID;
	}
	
}
