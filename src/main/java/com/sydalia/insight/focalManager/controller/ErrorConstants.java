package com.sydalia.insight.focalManager.controller;

/**
 * This class holds all the constants used in the error handling layer
 */
public class ErrorConstants {
	/** line separator */
	public static final String CR = ErrorBlock.getCR();

	/** The string of sucessful check */
	public static final String SUCCESS_MSG = "SUCCESS_MSG";

	/** Check error message */
	public static final String CHECK_ERR_MSG = "CHECK_ERR_MSG";

	/** dependancy string of check */
	public static final String CHECK_DEPENDENCY_FAILED = "CHECK_DEPENDENCY_FAILED";

	/** The title of the IVP test */
	public static final String IVP_TITLE = "IVP_TITLE";

	/** No error OK*/
	public final static String NO_ERROR = "0";

	/** Exception while creating the IVP means IVP failed*/
	public final static String IVP_INTERNAL_ERR = "1200";
	
	/** Exception while creating the Keep Alive answer */
	public final static String KEEP_ALIVE_INTERNAL_ERR = "1214";
}
