/*
 * Supplies the loggers for this package: four fixed loggers built when the class loads, each
 * paired with a flag for the FINE level, and loggers created on demand per server and sid for
 * several activity groups. The fixed loggers come from loadLoggerUniqueComponent, while the
 * on-demand getters call LogService.loadLogger with the server and sid and keep each result in a
 * map, so a given combination reuses one logger. The class also holds string constants that
 * identify log messages. PssORIsDatabaseParams shows the intended use: costly message building is
 * wrapped in a check of mainLogFine.
 */
package com.sydalia.oracle.shared;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.util.Hashtable;

public final class PssOracleFpLoggers
{
	/**
	 * Every logger group in this class starts with this prefix, and subgroups append a suffix such
	 * as ".gui" or ".symm".
	 */
	private static final String fpLogGroup = "com.sydalia.oracle.focal";

	public static final Logger mainLogger = LogService
			.loadLoggerUniqueComponent(fpLogGroup,
					InspectConstants.ORACLE_PRODUCT_CODE, "FP",
                    "OR");
	/**
	 * Computed once during class initialization, so later changes to the logger level do not
	 * change this flag. Code guarded by it follows the level set at startup; the other *LogFine
	 * flags behave the same way.
	 */
	public static final boolean mainLogFine = mainLogger
			.isLoggerLevelEnabled(Level.FINE);

	public static final Logger guiLogger = LogService
			.loadLoggerUniqueComponent(fpLogGroup + ".gui",
					InspectConstants.ORACLE_PRODUCT_CODE, "FP",
                    "OR");
	public static final boolean guiLogFine = guiLogger
			.isLoggerLevelEnabled(Level.FINE);

	public static final Logger symmLoadLogger = LogService
			.loadLoggerUniqueComponent(fpLogGroup + ".symm",
					InspectConstants.ORACLE_PRODUCT_CODE, "FP",
                    "OR");
	public static final boolean symmLoadLogFine = symmLoadLogger
			.isLoggerLevelEnabled(Level.FINE);

	public static final Logger hdsLogger = LogService
			.loadLoggerUniqueComponent(fpLogGroup + ".hds",
					InspectConstants.ORACLE_PRODUCT_CODE, "FP",
                    "OR");
	public static final boolean hdsLogFine = hdsLogger
			.isLoggerLevelEnabled(Level.FINE);

	// multi-environments Loggers
	private static final Hashtable pwloadLoggers = new Hashtable();

	/**
	 * These maps hold Logger values under server + "_" + sid keys (the batch map adds "_" +
	 * batchName). Callers cast the raw values back to Logger, and every access goes through a
	 * synchronized getter.
	 */
	private static final Hashtable alertsLoggers = new Hashtable();

    private static final Hashtable insightOaLoggers = new Hashtable();

	private static final Hashtable tunerLoggers = new Hashtable();

	private static final Hashtable miscLoggers = new Hashtable();

	private static final Hashtable batchLoggers = new Hashtable();

	/**
	 * Returns the logger for this server and sid, creating it on first use under the ".pwLoad"
	 * subgroup. The method is synchronized, so two threads asking for the same pair cannot both
	 * create and store a logger. A null server or sid is joined into the key as the text "null"
	 * rather than rejected.
	 */
	public static synchronized Logger getPwLoadLogger(String server, String sid)
	{
		if (pwloadLoggers.containsKey(server + "_" + sid))
			return (Logger) pwloadLoggers.get(server + "_" + sid);
		else
		{
			// The trailing true and the argument order are passed straight to LogService; the
			// other getters use the same order with a different group.
			Logger pwLoadLogger = LogService.loadLogger(fpLogGroup + ".pwLoad",
					server, InspectConstants.ORACLE_PRODUCT_CODE, "FP", sid, "OR",
					true);
			pwloadLoggers.put(server + "_" + sid, pwLoadLogger);
			return pwLoadLogger;
		}
	}

	/**
	 * Follows the same lookup-or-create pattern as getPwLoadLogger, with the ".alerts" subgroup
	 * and its own map.
	 */
	public static synchronized Logger getAlertsLogger(String server, String sid)
	{
		if (alertsLoggers.containsKey(server + "_" + sid))
			return (Logger) alertsLoggers.get(server + "_" + sid);
		else
		{
			Logger alertsLogger = LogService.loadLogger(
					fpLogGroup + ".alerts", server,
					InspectConstants.ORACLE_PRODUCT_CODE, "FP", sid, "OR", true);
			alertsLoggers.put(server + "_" + sid, alertsLogger);
			return alertsLogger;
		}
	}

    /**
     * Follows the same lookup-or-create pattern, with the ".insight.oa" subgroup and its own map.
     */
    public static synchronized Logger getInsightOaLogger(String server, String sid)
	{
		if (insightOaLoggers.containsKey(server + "_" + sid))
			return (Logger) insightOaLoggers.get(server + "_" + sid);
		else
		{
			Logger insightOaLogger = LogService.loadLogger(
					fpLogGroup + ".insight.oa", server,
					InspectConstants.ORACLE_PRODUCT_CODE, "FP", sid, "OR", true);
            insightOaLoggers.put(server + "_" + sid, insightOaLogger);
			return insightOaLogger;
		}
	}

	/**
	 * Follows the same lookup-or-create pattern, with the ".tuner" subgroup and its own map.
	 */
	public static synchronized Logger getTunerLogger(String server, String sid)
	{
		if (tunerLoggers.containsKey(server + "_" + sid))
			return (Logger) tunerLoggers.get(server + "_" + sid);
		else
		{
			Logger tunerLogger = LogService.loadLogger(
					fpLogGroup + ".tuner", server,
					InspectConstants.ORACLE_PRODUCT_CODE, "FP", sid, "OR", true);
			tunerLoggers.put(server + "_" + sid, tunerLogger);
			return tunerLogger;
		}
	}

	public static synchronized Logger getBatchLogger(String server, String sid,
			String batchName)
	{
		// The batch name is appended to the logger group, e.g. batchName "nightly" gives group
		// "com.sydalia.oracle.focal.nightly". It is also part of the cache key, so each batch gets
		// its own logger.
		if (batchLoggers.containsKey(server + "_" + sid + "_" + batchName))
			return (Logger) batchLoggers.get(server + "_" + sid + "_"
					+ batchName);
		else
		{
			Logger batchLogger = LogService.loadLogger(fpLogGroup + "."
					+ batchName, server,
					InspectConstants.ORACLE_PRODUCT_CODE, "FP", sid, "OR", true);
			batchLoggers.put(server + "_" + sid + "_" + batchName, batchLogger);
			return batchLogger;
		}
	}

	/**
	 * Follows the same lookup-or-create pattern, with the ".misc" subgroup and its own map.
	 */
	public static synchronized Logger getMiscLogger(String server, String sid)
	{
		if (miscLoggers.containsKey(server + "_" + sid))
			return (Logger) miscLoggers.get(server + "_" + sid);
		else
		{
			Logger miscLogger = LogService.loadLogger(fpLogGroup + ".misc",
					server, InspectConstants.ORACLE_PRODUCT_CODE, "FP", sid, "OR",
					true);
			miscLoggers.put(server + "_" + sid, miscLogger);
			return miscLogger;
		}
	}


	// Messages

	public static final String FAIL_UPD_INST_MSG = "5000100";

	/**
	 * Identifiers for log messages, kept as strings; nothing in this class reads or interprets
	 * them.
	 */
	public static final String STARTING_MSG = "5000940";
	public static final String FAIL_FIND_AVAIL_FILE_MSG = "5000942";
	public static final String IGNORE_OLD_AVAIL_FILE_MSG = "5000943";
	public static final String FAIL_PROC_AVAIL_REQ_MSG = "5000946";
	public static final String FAIL_UPD_PW_INST_MSG = "5000949";
	public static final String FAIL_SYMM_LOAD_MSG = "5000951";
	public static final String UNEXPECTED_EXC_MSG = "5000953";
	public static final String FAIL_ACCESS_PW_MSG = "5000954";

	public static final String FAIL_CALC_SHV_MSG = "5000959";
	public static final String FAIL_ACCESS_IN_REG_MSG = "5000960";
	public static final String FAIL_INIT_FP_COMM_MSG = "5000962";
	public static final String FAIL_INIT_FP_MSG = "5000963";
	public static final String FAIL_INIT_FP_LIST_MSG = "5000964";

	// IVP messages
	public static final String IVP_ERRORS_MSG = "5001100";
	public static final String FAIL_ACCESS_INFRADB_MSG = "5001102";
	public static final String FAIL_CHECK_LICENSE_MSG = "5001103";
	public static final String FAIL_ACTIVATE_SMT_IVP_MSG = "5001104";
	public static final String FAIL_CHECK_FREE_SPACE_MSG = "5001105";
	public static final String FAIL_CHECK_LOG_SIZE_MSG = "5001106";
	public static final String FAIL_CHECK_LOG_EXC_MSG = "5001107";
	public static final String FAIL_CHECK_PREP_FILE_CNT_MSG = "5001108";
	public static final String PW_TABS_NOT_UPDATED_MSG = "5001109";
	public static final String FAIL_READ_PW_QUERY_RES_MSG = "5001110";
	public static final String FAIL_CHECK_PW_LOAD_TIME_MSG = "5001111";
	public static final String FAIL_CHECK_INST_PW_TABS_MSG = "5001112";
	public static final String FAIL_CHECK_STRG_FILE_CNT_MSG = "5001118";
	public static final String EMC_PW_TAB_NOT_UPDATED_MSG = "5001119";
	public static final String FAIL_READ_STRG_PW_QUERY_RES_MSG = "5001120";
	public static final String FAIL_CHECK_STRG_PW_LOAD_TIME_MSG = "5001121";
	public static final String FAIL_STRG_IVP_MSG = "5001122";
	public static final String FAIL_FIND_INST_MSG = "5001124";
	public static final String CANNOT_GET_INST_LIST_MSG = "5001123";

	// 5002000 ...
    public static final String FAIL_WRITE_FILE_MSG = "5002214";

	// 5004000...
	public static final String FAIL_REFRESH_ORDA_AFTER_UPGRADE = "5004117";
}
