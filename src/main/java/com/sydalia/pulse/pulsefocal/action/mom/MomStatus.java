package com.sydalia.pulse.pulsefocal.action.mom;

/**
 * This class defines the constant values of possible (sub) statuses of a
 * MOM connector.
 * <br> 
 * The first digit of the int value is the group code and the last 2 digits are
 * the real status code. Therefore we adopt the naming convention 
 * <b>GROUP_<>status code</b>.
 */
public class MomStatus {

	/** group - no status */
	public final static int GROUP_NONE = 0;
	/** status code - no status */
	public final static int MOM_NONE = GROUP_NONE + 0;

	/** group - successfull connection no errors */
	public final static int GROUP_CONNECTED = 1;
	/** status code - successfull connection no errors */
	public final static int MOM_CONNECTED = GROUP_CONNECTED + 0;


	/** group - connection problems */
	public final static int GROUP_FAIL_COMMUNICATION = 100;
	/** status code - connection problems */
	public final static int MOM_COMMUNICATION_TIMEOUT = 
		GROUP_FAIL_COMMUNICATION + 1;

	/** status code - unresolved SOAP fault */
	public final static int MOM_SOAP_FAULT = GROUP_FAIL_COMMUNICATION + 2;

	/** group - configuration problems */	
	public final static int GROUP_FAIL_CONFIGURATION = 200;
	
	/** status code - configuration problems */
	public final static int MOM_DUPLICATE_FORWARDEE = GROUP_FAIL_CONFIGURATION + 1; 
	/** status code - configuration problems */
	public final static int MOM_CONNECTOR_NOT_INITIALIZED = GROUP_FAIL_CONFIGURATION + 2;
	/** status code - configuration problems */
	public final static int MOM_INVALID_PASSWORD = GROUP_FAIL_CONFIGURATION + 3;

	/** group - general failures */	
	public final static int GROUP_FAIL_GENERAL = 300;
	/** status code - general failures */
	public final static int MOM_SOAP_XML_ERROR = GROUP_FAIL_GENERAL + 1;
	/** status code - general failures */
	public final static int MOM_INVALID_GUID = GROUP_FAIL_GENERAL + 2;
	
	/** status code - other general failures */
	public final static int MOM_GENERAL_FAILURE = 399;
	
	/**
	 * This method resolves the status group of the given status code.
	 * 
	 * @param status  the status code
	 * 
	 * @return the status group code
	 */
	public static int getStatusGroup(int status) {
		// 1 and up to 399 are status codes
		if (status >= 400 || status <= 0) {
			// Zero, negative values and anything from 400 up all map to GROUP_NONE.
			return MomStatus.GROUP_NONE;
		}
		// In case of MomStatus.MOM_CONNECTED							
		if (status == MomStatus.MOM_CONNECTED) {
			// Handled separately because 1 / 100 * 100 would give 0.
			return MomStatus.GROUP_CONNECTED;
		}
		// Integer division drops the last two digits: 203 gives 200 and 399 gives 300.
		return (status / 100)*100;
	}
}
