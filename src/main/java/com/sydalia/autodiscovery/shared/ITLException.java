package com.sydalia.autodiscovery.shared;

import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.StringUtils;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Base of the auto-discovery checked exceptions. The status type is kept in a field and also
 * stored as internal data under AD_STATUS_TYPE.
 */
public class ITLException extends PssInternalException
{
	/**
	 * General exception problem
	 */
	public static final int GENERAL_PROBLEM			   		= 1;
	/**
	 * exception is due to local or remote communication errors
	 */
	public static final int COMMUNICATION_PROBLEM			= 2;
	/**
	 * exception is due to failure to acquire the user/password or other vital
	 * information
	 */
	public static final int LOGIN_PROBLEM					= 3;
	/**
	 * exception is due to timeout
	 */
	public static final int TIMEOUT_PROBLEM					= 4;
	/**
	 * error while copying the file
	 */
	public static final int COPY_FILE_PROBLEM				= 5;
	/**
	 * can't create COPY session (to host)
	 */
	public static final int CREATE_SESSION_PROBLEM			= 6;
	/**
	 * can't find host (name)
	 */
	public static final int UNKNOWN_HOST_PROBLEM			= 7;
	/**
	 * server is not in sync mode
	 */
	public static final int SYNC_PROMPT_PROBLEM				= 8;
	/**
	 * can't create file injector
	 */
	public static final int CREATE_INJECTOR_PROBLEM			= 9;
	/**
	 * can't copy file
	 */
	public static final int INJECT_FILE_PROBLEM				= 10;
	/**
	 * can't create target directory
	 */
	public static final int CREATE_DIR_PROBLEM				= 11;
	/**
	 * can't change permission on file
	 */
	public static final int CHANGE_PERMISSIONS_PROBLEM		= 12;
	/**
	 * encode or decode problem
	 */
    public static final int ENCODE_DECODE_PROBLEM               = 13;

    public static final int SET_SECONDARY_PROMPT_PROBLEM        = 14;

    public static final int SECONDARY_PROMPTS_MISSING           = 15;
    
    public static final int INVALID_SECONDARY_PROMPT            = 16;

    public static final int FILE_NOT_EXISTS                     = 17;
    
    public static final int SCP_NOT_SUPPORTED_ON_OSF1           = 18;
    /**
     * the key of the attribute that holds the status type in the internal
     * attribute list of the exception
     */
    public static final String AD_STATUS_TYPE    = "ad-status-type"; 
    /**
     * A fixed serialization id; changing it breaks the deserialization of exceptions serialized
     * earlier.
     */
    static final long serialVersionUID = 42L;
    /**
     * Holds the status of the exception e.g. General problem.
     */
    private int m_status = GENERAL_PROBLEM;
    /**
     * Constructor
     * 
     * @param message
     *            exception message
     * @param statusType
     *            the status type, e.g. GENERAL_PROBLEM
     */
    public ITLException(String message, int statusType)
    {
        this(message, statusType, null);
    }
    /**
     * Constructor
     * 
     * @param message
     *            exception message
     * @param statusType
     *            the status type, e.g. GENERAL_PROBLEM
     */
    public ITLException(String message, int statusType, Throwable cause)
    {
        // m_status is set only after the super call, so its initial GENERAL_PROBLEM value is
        // always overwritten by statusType.
        super(message, cause);
        m_status = statusType;
        
        // Status stored as internal data so that code which reads only the PssInternalException
        // attributes can still see the type.
        setInternalData(AD_STATUS_TYPE, m_status);
    }
    /*
     * Constructor
     * 
     * @param resourceID
     *            id of the message
     * 
     * @param statusType
     *            the status type, e.g. GENERAL_PROBLEM
     * 
     * @param cause
     *            the original exception use this constructor if you want to
     *            create a copy of the exception and store the original in the
     *            'Cause'
     */
    public ITLException(String resourceID, Object[] params, int statusType, Throwable cause)
    {
        // The translated message goes to the main constructor, so the status is recorded the same
        // way as for a plain message.
        this(ADLogger.sharedlogger.getMSGTranslation(resourceID, null /* className */, params), statusType, cause);
    }
    
    /**
     * Constructor
     * 
     * @param resourceID
     *            id of the message
     * 
     * @param statusType
     *            the status type, e.g. GENERAL_PROBLEM
     * 
     * 
     */
    public ITLException(String resourceID, Object[] params, int statusType)
    {
        this(ADLogger.sharedlogger.getMSGTranslation(resourceID, null /* className */, params), statusType);
    }

    /**
     * get Exception status code
     * 
     * @return the exception status
     */
    public int getExceptionStatus()
    {
        return m_status;
    }

	/**
	 * get as string
	 * 
	 * @return the exception message as string
	 */
	@Override
    public String toString()
	{
		String returnedMsg = getClass().getName() + ". Status code:" + m_status + " Status msg:";
		// Every new status constant needs a case here; otherwise it prints "Undefine Session
		// problem".
		switch (m_status)
		{
			case GENERAL_PROBLEM : 			returnedMsg += "General problem";break;
			case COMMUNICATION_PROBLEM : 	returnedMsg += "Communication problem";break;
			case LOGIN_PROBLEM : 			returnedMsg += "Login problem";break;
            case TIMEOUT_PROBLEM : 			returnedMsg += "timeout problem";break;
            case COPY_FILE_PROBLEM : 		returnedMsg += "Copy file problem";break;
            case CREATE_SESSION_PROBLEM : 	returnedMsg += "Create Session problem";break;
            case UNKNOWN_HOST_PROBLEM : 	returnedMsg += "Unknown host problem";break;
            case SYNC_PROMPT_PROBLEM : 		returnedMsg += "Sync prompt problem";break;
            case CREATE_INJECTOR_PROBLEM : 	returnedMsg += "create file injector problem";break;
            case INJECT_FILE_PROBLEM : 	returnedMsg += "inject file problem";break;
            case CREATE_DIR_PROBLEM : 	returnedMsg += "create directory problem";break;
            case CHANGE_PERMISSIONS_PROBLEM : 	returnedMsg += "change permissions problem";break;
            case ENCODE_DECODE_PROBLEM : 	returnedMsg += "encode-decode problem";break;
            case SET_SECONDARY_PROMPT_PROBLEM : 	returnedMsg += "set secondary prompt problem";break;
            case SECONDARY_PROMPTS_MISSING : 	returnedMsg += "secondary prompt missing problem";break;
            case INVALID_SECONDARY_PROMPT : 	returnedMsg += "invalid secondary prompt problem";break;
            case FILE_NOT_EXISTS : 	returnedMsg += "file does not exists problem";break;
            case SCP_NOT_SUPPORTED_ON_OSF1: returnedMsg += "scp not supported on osf1 problem";break;
            default : returnedMsg += "Undefine Session problem";break;
		}
		// The message is appended after the status text, so toString carries both the code and the
		// detail.
		returnedMsg +=  "\n" + this.getMessage();
		
		Throwable cause = getCause();
		if (cause != null)
		{
		    // Only the cause's message is added, not its stack trace; use getStackTraceStr for
		    // full detail.
		    returnedMsg +=  "\n" + cause.getMessage();
		}
		
		return returnedMsg;
	}

    public String getStackTraceStr()
    {
        return StringUtils.getStackTraceStr(this);
    }
}
