package com.sydalia.pulse.pulsefocal.snmp;

/**
 * The class represents an exception occurred when dealing with SNMP requests.
 */
 public class pulseSNMPException extends Exception
 {
	    // the error type
	    private int m_errorType;
	    
	    /**
	     * constructor
	     * @param errorType the error type
	     */
	    public pulseSNMPException(int errorType)
	    {
	        // The error type is stored as given; callers pass small ints, including function-id
	        // constants.
	        m_errorType = errorType;
	    }
	    /**
	     * returns the error type
	     * @return the error type
	     */
	    public int getErrorType()
	    {
	        return m_errorType;
	    }

 }
