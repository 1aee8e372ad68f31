package com.sydalia.pw.sdk;

/**
 * This class used to hold the particular exception parameters
 * such as parameteres used to logging, or message params
 *
 */
class SDKException extends Exception {

    /**
     * All fields are set once in the constructor and there are no setters.
     */
    private String m_errMsgCode = null;
    private String[] m_errMsgParams = null;
    private String[] m_trcParams = null;
    private String m_errMsg = null;

    /**
     * constructor
     *
     * @param code given code
     * @param msg given message
     * @param msgParams given message params
     * @param trcParams given trace params
     * @param e original exception to chain.
     *        (Can be null)
     */
    public SDKException(String code, String msg, String[] msgParams, String[] trcParams, Throwable e) {
        // The cause may be null; argument and delete failures create this exception with no cause.
        super(e);
        m_errMsgCode = code;
        m_errMsgParams = msgParams;
        m_trcParams = trcParams;
        // Usually null in this package, so getMessage() returns null instead of a text built from
        // the cause.
        m_errMsg = msg;
    }

    /**
     * get the error code for this exception
     *
     * @return string holding the error code
     */
    public String getCode() {
        return m_errMsgCode;
    }

    /**
     * get the error parameters for this exception
     *
     * @return string array holding the error parameters
     */
    public String[] getMsgParams() {
        // Returns the array itself, not a copy; it may be null, as for the 2000352 errors.
        return m_errMsgParams;
    }

    /**
     * get the trace parameters for this exception
     *
     * @return string array holding the trace parameters
     */
    public String[] getTrcParams() {
        return m_trcParams;
    }

    /**
     * get message string for this exception
     *
     * @return string holding the message
     */
    @Override
    public String getMessage() {
        // Overrides Throwable's message, so the cause's text is not shown even when a cause
        // exists.
        return m_errMsg;
    }
}
