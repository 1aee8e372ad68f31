/*
 * Creates two focal-point loggers, main and gui, at class load through LogService, with the DB2
 * product code, the FP installation and the UD technology. Beside each logger is a flag recording
 * whether FINE logging is enabled, and the message-code strings are passed to logger calls. The
 * flags are computed once at class initialization, so a later change of level does not reach
 * callers that test them, as PwLoadFilter does.
 */
package com.sydalia.db2.shared;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
 * Loggers for the FP application
 */
public final class FpLoggers
{
	/**
	 * The group name for both loggers; the gui logger appends ".gui".
	 */
	private static final String fpLogGroup = "com.sydalia.db2.focal";
	
	// Loggers to be used across FP
	public static final Logger mainLogger = LogService.loadLoggerUniqueComponent (fpLogGroup, Constants.DB2_PRODUCT_CODE, Constants.INSTALLATION_FP, Constants.DB2_TECHNOLOGY );
	/**
	 * Evaluated once when the class loads, not on each check.
	 */
	public static final boolean mainLogFine = mainLogger.isLoggerLevelEnabled (Level.FINE);
	public static final Logger guiLogger = LogService.loadLoggerUniqueComponent (fpLogGroup + ".gui", Constants.DB2_PRODUCT_CODE, Constants.INSTALLATION_FP, Constants.DB2_TECHNOLOGY );
	public static final boolean guiLogFine = guiLogger.isLoggerLevelEnabled (Level.FINE);
	
	// FP msg codes
	public static final String STARTING_MSG = "5200940";
	public static final String UNEXPECTED_EXC_MSG = "5200953";
	public static final String FAIL_INIT_FP_COMM_MSG = "5200962";
	public static final String FAIL_INIT_FP_MSG = "5200963";
	public static final String FAIL_INIT_FP_LIST_MSG = "5200964";
	public static final String FAIL_STOP_FP_MSG = "5201114";	
	public static final String FAIL_ACCESS_IN_REG_MSG = "5200960";
	public static final String FAIL_ACCESS_INFRADB_MSG = "5201102";
	/**
	 * PwLoadFilter logs this both when PW cannot be accessed and when a query row lacks expected
	 * elements.
	 */
	public static final String FAIL_ACCESS_PW_MSG = "5200954";
	public static final String FAIL_CHECK_LICENSE_MSG = "5201103";
	public static final String FAIL_CHECK_FREE_SPACE_MSG = "5201105";	
	public static final String FAIL_CHECK_LOG_SIZE_MSG = "5201106";
	public static final String FAIL_CHECK_LOG_EXC_MSG = "5201107";	
	public static final String IVP_ERRORS_MSG = "5201100";
	public static final String FAIL_UPD_INST_MSG = "5200100";
	 
	public static final String DB_NOT_FOUND_IN_PW_MSG = "5002970";
	public static final String FAIL_UPD_PW_INST_MSG = "5000971";
	public static final String FAIL_CHECK_INST_PW_TABS_MSG = "5000972";

}
