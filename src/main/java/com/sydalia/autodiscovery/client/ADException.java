package com.sydalia.autodiscovery.client;

import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.StringUtils;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.Map;

/**
 * AD Session exception contains Session's state field indicating 
 * what code part threw the exception. 
 * In addition it may contain wrapped exception.
 */
public class ADException extends PssInternalException {

	//exception status values
	public final static int GENERAL_PROBLEM = 1;
	/**
	 * These status codes are keys into errorMessagesMap. A new code needs a matching entry there,
	 * or toString reports "Undefined Session problem" and getExceptionStatusDescription returns
	 * null.
	 */
	public final static int COMMUNICATION_PROBLEM =2;
	public final static int LOGIN_PROBLEM = 3;
	public final static int TIMEOUT_PROBLEM = 4;
	public final static int COPY_FILE_PROBLEM = 5;
	public final static int CREATE_SESSION_PROBLEM = 6;
	public final static int UNKNOWN_HOST_PROBLEM = 7;
	public final static int REGISTRY_PROBLEM = 8;
	public final static int RUN_COMMAND_PROBLEM = 9;
	public final static int MISSING_SERVER_CREDENTIALS_PROBLEM = 10;
	public final static int CREATE_DETECTOR_PROBLEM = 11;
	public final static int DETECTOR_PROBLEM = 12;
	public final static int AD_NOT_STARTED_PROBLEM=13;
	public final static int UPDATE_TOPOLOGY_PROBLEM=14;
	public final static int LOCAL_DETECTOR_RESULT_PARSE_PROBLEM=15;
	public final static int CREATE_PARSER_PROBLEM=16;
	public final static int DISCOVER_SERVER_PROBLEM=17;
	public final static int CREATE_PROBE_PROCESSOR_PROBLEM=18;
	public final static int DB_PROBLEM=19;
	
	private static Map<Integer, String> errorMessagesMap = null;
	private int m_status = GENERAL_PROBLEM;
	
	static final long serialVersionUID = 43L;
	static {
		// Runs once when the class loads, so the map is filled before any instance can be created.
		initErrorMessagesMap();
	}
	
	/**
	 * Create AD Session exception with given message and exception status.
	 * @param message
	 * @param statusType
	 */
	public ADException(String message, int statusType) {
		this(message, statusType, null);
	}
	
	/**
	 * Create AD Session exception with given message, exception status
	 * and wrapping throwable.
	 * @param message
	 * @param statusType
	 * @param cause
	 */
	public ADException(String message,int statusType,Throwable cause) {
		super(message, cause);
		m_status = statusType;
	}
	
	/**
	 * Create AD Exception using the resourceID and parameters.
	 * The resourceID message must have the {1} },{2} parameters fields.
	 * @param resourceID
	 * @param params
	 * @param statusType
	 * @param cause
	 */
	public ADException(String resourceID,Object[] params,
			int statusType, Throwable cause) {
		// The message is resolved through the logger's resource translation at construction time,
		// and the text is fixed from then on.
		this(ADLogger.focalLogger.getMSGTranslation(resourceID, null, params), 
				statusType,cause);
	}
	
	/**
	 * Create AD Exception using the resourceID and parameters.
	 * The resourceID message must have the {1} },{2} parameters fields.
	 * @param resourceID
	 * @param params
	 * @param statusType
	 */
	public ADException(String resourceID,Object[] params, int statusType) {
		this(ADLogger.focalLogger.getMSGTranslation(resourceID, null, params), 
				statusType);
	}
	
	/**
	 * Return the exception status as integer for easier switch case programing.
	 * @return int
	 */
	public int getExceptionStatus() {
		return m_status;
	}
	
	/**
	 * Return the exception status as description.
	 * @return String
	 */
	public String getExceptionStatusDescription() {
		// Returns null for a status that has no entry in the map. Unlike toString, there is no
		// fallback text.
		return errorMessagesMap.get(new Integer(m_status));
	}
	
	/** 
	 * override toString() method to print user friendly message
	 * contain the session state status.
	 */ 
	public String toString() {
		String returnedMsg = "AD Exception. Status: ";
		String statusMessage = errorMessagesMap.get(new Integer(m_status));
		// Any status code that was not registered, such as 0 or a negative value, gets this
		// generic text.
		if (statusMessage == null) {
			statusMessage = "Undefined Session problem";
		}
		returnedMsg += statusMessage;
		//add the message
		returnedMsg += "\n"+getMessage();
		//check if is wrapping exception and call this msg
		Throwable throwable = getCause();
		if (throwable != null) {
			// Only the message of the direct cause is added. Deeper causes are not followed.
			returnedMsg += "\n"+throwable.getMessage();
		}
		return returnedMsg;
	}
	
	private static void initErrorMessagesMap() {
		errorMessagesMap = new HashMap<Integer, String>();
		errorMessagesMap.put(new Integer(GENERAL_PROBLEM), "General problem");
		errorMessagesMap.put(new Integer(COMMUNICATION_PROBLEM), "Communication problem");
		errorMessagesMap.put(new Integer(LOGIN_PROBLEM), "Login problem");
		errorMessagesMap.put(new Integer(TIMEOUT_PROBLEM), "timeout problem");
		errorMessagesMap.put(new Integer(COPY_FILE_PROBLEM), "Copy file problem");
		errorMessagesMap.put(new Integer(CREATE_SESSION_PROBLEM), "Create Session problem");
		errorMessagesMap.put(new Integer(UNKNOWN_HOST_PROBLEM), "Unknown host problem");
		errorMessagesMap.put(new Integer(REGISTRY_PROBLEM), "Registry problem");
		errorMessagesMap.put(new Integer(RUN_COMMAND_PROBLEM), "Running command problem");
		errorMessagesMap.put(new Integer(MISSING_SERVER_CREDENTIALS_PROBLEM), "Missing server credentials problem");
		errorMessagesMap.put(new Integer(CREATE_DETECTOR_PROBLEM), "Create detector problem");
		errorMessagesMap.put(new Integer(DETECTOR_PROBLEM), "Detector problem");
		errorMessagesMap.put(new Integer(AD_NOT_STARTED_PROBLEM), "AutoDiscovery wasn't started problem");
		errorMessagesMap.put(new Integer(UPDATE_TOPOLOGY_PROBLEM), "update topology problem");
		errorMessagesMap.put(new Integer(LOCAL_DETECTOR_RESULT_PARSE_PROBLEM), "Local detector result parse problem");
		errorMessagesMap.put(new Integer(CREATE_PARSER_PROBLEM), "Create parser problem");
		errorMessagesMap.put(new Integer(DISCOVER_SERVER_PROBLEM), "Discover server problem");
		errorMessagesMap.put(new Integer(CREATE_PROBE_PROCESSOR_PROBLEM), "Create java probe processor problem");
		errorMessagesMap.put(new Integer(DB_PROBLEM), "database problem");
	}

	public String getStackTraceStr(){
		return StringUtils.getStackTraceStr(this);         
	}
}
