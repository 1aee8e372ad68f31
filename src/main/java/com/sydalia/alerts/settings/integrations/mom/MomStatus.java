package com.sydalia.alerts.settings.integrations.mom;

/**
 * Status codes are grouped by hundreds: 1xx communication, 2xx configuration, 3xx general failure.
 * 0 means none and 1 means connected.
 */
public class MomStatus {
    //status groups
    public static final int GROUP_NONE = 0;               //no status
    /**
     * 0 is the reset value for both registration status and insertion status.
     */
    public static final int MOM_NONE = GROUP_NONE;
    public static final int GROUP_CONNECTED = 1;          //succesfully inserted(insertion),
    public static final int MOM_CONNECTED = GROUP_CONNECTED;         //registered successfully (registration)
    public static final int GROUP_FAIL_COMMUNICATION = 100;
    public static final int MOM_COMMUNICATION_TIMEOUT = GROUP_FAIL_COMMUNICATION + 1;
    public static final int MOM_SOAP_FAULT = GROUP_FAIL_COMMUNICATION + 2;

    public static final int GROUP_FAIL_CONFIGURATION = 200;      //alerts wasn't configurated correctly
    public static final int MOM_DUPLICATE_FORWARDEE = GROUP_FAIL_CONFIGURATION + 1;
    public static final int MOM_CONNECTOR_NOT_INITIALIZED = GROUP_FAIL_CONFIGURATION + 2;
    public static final int MOM_INVALID_PASSWORD = GROUP_FAIL_CONFIGURATION + 3;

    public static final int GROUP_FAIL_GENERAL = 300;      //general MOM problem
    public static final int MOM_SOAP_XML_ERROR = GROUP_FAIL_GENERAL + 1;
    public static final int MOM_INVALID_GUID = GROUP_FAIL_GENERAL + 2;

    /**
     * 399 is the last value in the 3xx range, so getStatusGroup still maps it to 300.
     */
    public static final int MOM_GENERAL_FAILURE = GROUP_FAIL_GENERAL + 99;



    /**
     * Helper function that returns the general status group: the status
     * rounded down to its hundreds, or 1 for the connected status
     * @param status MOM status
     * @return status group
     */
    static public int getStatusGroup(int status) {
        //check status value
        if (status >= 400 || status <= 0) {
            // Anything outside 1 to 399 maps to 0, for example 400 or -5.
            return MOM_NONE;
        }
        //single digit status, are already group
        if (status == MOM_CONNECTED) {
            // Values 2 to 99 fall through to the division below and yield 0. 102 gives 100, and
            // 399 gives 300.
            return GROUP_CONNECTED;
        }
        //return the hundreds group
        return (status / 100) * 100;
    }
}
