package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.shared.BaseException;

/**
 * <p><b>Title</b>: 				GenericDetectorException.java</p>
 * <p><b>Description</b>:			A checked exception that might be raised,
 * 									normally when a problem occurred during
 * 									parsing the ADL XML file and creating its
 * 									java implementation (<code>Commands</code>)
 */

public class GenericDetectorException extends BaseException
{
	/**
	 * Serialization id, which must stay stable for serialized exceptions to remain compatible.
	 */
	private static final long serialVersionUID = -256220530479715165L;

	/**
	 * @param status the exception status (see exception codes)
	 * @param message the detail message
	 */
	public GenericDetectorException(int status, String message)
	{
		// Raised mainly while the descriptor XML is parsed into commands. The status value is one
		// of the code constants.
		super(status, message);
	}

	/**
	 * @param status the exception status (see exception codes)
	 * @param message the detail message
	 * @param cause
	 */
	public GenericDetectorException(int status, String message, Throwable cause)
	{
		// Same as the constructor above, but keeps the underlying cause.
		super(status, message, cause);
	}

	/**
	 * @param status the exception status (see exception codes)
	 * @param resourceID
	 * @param params
	 * @param cause
	 */
	public GenericDetectorException(int status, String resourceID, Object[] params, Throwable cause) 
	{
		// The message is resolved from resourceID and params instead of being passed as text.
		super(status, resourceID, params, cause);
	}
}
