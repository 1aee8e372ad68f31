/*
 * Unchecked exception that carries an integer error code and, optionally, parallel arrays of
 * parameter names and values.
 */
package com.sydalia.db.shared;

public class PssInspectRunTimeErrorException extends PssInspectRunTimeException
{

    private static final long serialVersionUID = 1L;
	private final int errorCode;
    private final String[] parmNames;
    private final String[] parmValues;


    public PssInspectRunTimeErrorException(int errCode, String message) {
        super(message);
        errorCode = errCode;
        parmNames = null;
        parmValues = null;
    }

    /**
     * The arrays are stored as given and returned as-is by the getters, so they are shared with
     * the caller.
     */
    public PssInspectRunTimeErrorException(int errCode, String message, String[] parmNames, String[] parmValues) {
        super(message);
        errorCode = errCode;
        this.parmNames = parmNames;
        this.parmValues = parmValues;
    }

    public PssInspectRunTimeErrorException(int errCode, String message, String[] parmNames, String[] parmValues, Throwable t) {
        super(message, t);
        errorCode = errCode;
        this.parmNames = parmNames;
        this.parmValues = parmValues;
    }

    /**
     * The message is taken from the cause, so the cause must be non-null or the constructor throws
     * NullPointerException.
     */
    public PssInspectRunTimeErrorException(int errCode, Throwable t) {
        super(t.getMessage(), t);
        errorCode = errCode;
        parmNames = null;
        parmValues = null;
    }

    /**
     * Set by every constructor and never changed afterwards.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String[] getParmNames() {
        return parmNames;
    }

    public String[] getParmValues() {
        return parmValues;
    }

}
