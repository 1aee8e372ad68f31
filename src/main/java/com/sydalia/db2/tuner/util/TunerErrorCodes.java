/*
 * Holds the numeric error codes used by TunerException and by the ExplainException calls in the
 * tuner utilities, plus string message codes.
 */
package com.sydalia.db2.tuner.util;

public final class TunerErrorCodes {
	
		public final static int EC_DB2_ERROR_DURING_DB2_EXPLAIN    			= 32503;
    	public final static int EC_DB2_INTERNAL_EXPLAIN_ERROR    				= 32501;
    	public final static int EC_DB2_NOT_DML                 					= 32500;
    	public final static int EC_DB2_CONNECT_ERROR                            = 32502;
    	public final static int EC_DB2_INTERNAL_RECOMMEND_ERROR                 = 32506;
    	public static final int EC_DB2_UNAUTHORIZED_FOR_EXPLAIN                 = 34850;
    	
    	public final static String TUNER_GENERAL_ERROR_CODE   					= "5050000";
    	public final static String TUNER_GENERAL_MESSAGE_CODE 					= "5002200";
    	
    	/**
    	 * Both WITH_SID codes share the string value of TUNER_GENERAL_MESSAGE_CODE.
    	 */
    	public final static String TUNER_GENERAL_ERROR_CODE_WITH_SID   		= "5002200";
    	public final static String TUNER_GENERAL_MESSAGE_CODE_WITH_SID 		= "5002200";
}
