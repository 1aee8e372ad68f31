package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.shared.BaseRuntimeException;

/**
 * <p><b>Title</b>: 				GenericDetectorRuntimeException.java</p>
 * <p><b>Description</b>:			Exceptions that may occur during the running
 * 									of the generic detector.
 */

public class GenericDetectorRuntimeException extends BaseRuntimeException
{
	/**
	 * Serialization id, which must stay stable for serialized exceptions to remain compatible.
	 */
	private static final long serialVersionUID = -476471174246284459L;
	
	///////////////////////////////////////////////////////////////////////
	//Exception codes:
	
	public static final int INVALID_COMMAND = 1;
	/**
	 * Status codes passed as the first constructor argument. MISSING_MSG_CODE lies outside the 1
	 * to 6 range used by the other codes.
	 */
	public static final int INVALID_COMMAND_META_DATA = 2;
	/**
	 * Thrown by Context when an instance property is requested while no instance is selected.
	 */
	public static final int NO_CURRENT_INSTANCE = 3;
	public static final int INVALID_XPATH = 4;
	public static final int MISSING_MSG_CODE = 9001;
	public static final int INVALID_COMMAND_PARAM = 5;
	public static final int PARSE_PROBE_RESULT_FAILED = 6;
	///////////////////////////////////////////////////////////////////////

	
	/**
	 * @param status the exception status (see exception codes)
	 * @param message the detail message
	 */
	public GenericDetectorRuntimeException(int status, String message)
	{
		// Unchecked, so it can be thrown while commands run without each call declaring it.
		super(status, message);
	}

	/**
	 * @param status the exception status (see exception codes)
	 * @param message the detail message
	 * @param cause
	 */
	public GenericDetectorRuntimeException(int status, String message, Throwable cause)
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
	public GenericDetectorRuntimeException(int status, String resourceID, Object[] params, Throwable cause) 
	{
		// The message is resolved from resourceID and params instead of being passed as text.
		super(status, resourceID, params, cause);
	}
	
}
