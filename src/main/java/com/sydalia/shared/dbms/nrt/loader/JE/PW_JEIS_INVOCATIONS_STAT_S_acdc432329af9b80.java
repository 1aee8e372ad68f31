/*
 * Builds the SQL that loads invocation statistics rows into a staging table and then spreads them
 * into three target tables. The dialect pieces of that SQL depend on the DBMS type reported by
 * StsLoaderPW. A caller binds each incoming row to the parameterized staging insert through
 * setParameters, which converts a string array into typed JDBC parameters. The additional DML
 * copies staged rows unchanged into PW_JEIS_INVOCATIONS_STAT_S, and the two snapshot statements
 * aggregate them into PW_JEIS_INVOC_ENTRY_STAT_S and PW_JEIS_HOT_SPOTS_S. Those statements select
 * from the staging table, so they only see rows once the insert has filled it; outside Oracle,
 * that table comes from getCreateTemporaryTableText.
 */
package com.sydalia.shared.dbms.nrt.loader.JE;

import com.sydalia.shared.dbms.nrt.loader.LoadClassInterface;
import com.sydalia.shared.dbms.nrt.loader.StsLoaderPW;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.PreparedStatement;
import java.util.HashMap;

/**
 * Most SQL strings here are fixed when the class or an instance is initialized, so StsLoaderPW
 * must report the right DBMS type by then. getCreateTemporaryTableText is the exception: it reads
 * the type on every call.
 */
public class PW_JEIS_INVOCATIONS_STAT_S_acdc432329af9b80 implements
		LoadClassInterface {

	/**
	 * Returns the plain name only for "oracle"; any other value gets the '#' prefix that marks a
	 * local temporary table in SQL Server style dialects. equals is called on the returned type,
	 * so a null DBMS type throws NullPointerException here and during class initialization.
	 */
	private static String getTempTableName() {

		if (StsLoaderPW.getPwDbmsType().equals("oracle")) {

			return "TMP_JEIS_INVOCATIONS_STAT_S";

		} else {

			return "#TMP_JEIS_INVOCATIONS_STAT_S";
		}

	}

	/**
	 * Returns an empty suffix for "oracle" and "postgres"; every other type gets the SQL Server
	 * query hint KEEPFIXED PLAN. The hint is padded with spaces so it can be appended directly
	 * after a FROM, GROUP BY or HAVING clause.
	 */
	private static String getOptionFunction() {

		if (StsLoaderPW.getPwDbmsType().equals("oracle") ||
			StsLoaderPW.getPwDbmsType().equals("postgres")) {

			return "";

		} else {

			return " OPTION (KEEPFIXED PLAN) ";
		}

	}

	/**
	 * Only "oracle" gets NOLOGGING; its trailing space lets it sit between a table name and the
	 * opening parenthesis of a column list.
	 */
	private static String getNoLogging() {

		if (StsLoaderPW.getPwDbmsType().equals("oracle")) {

			return "NOLOGGING ";

		} else {

			return "";
		}

	}

	/**
	 * The column order here fixes placeholder positions. Placeholders 1 and 2 are
	 * JEIS_RECIEVED_TIMESTAMP and JEIS_PWHG_ID, which setParameters leaves unbound. The remaining
	 * columns follow the order in which setParameters binds its values. As a constant, this string
	 * holds no DBMS-dependent text; m_SqlInsertText prepends the table name and NOLOGGING.
	 */
	private static final String m_SqlInsertTextBody = " (JEIS_RECIEVED_TIMESTAMP, JEIS_PWHG_ID, JEIS_PWII_INSTANCE_ID, JEIS_TIMESTAMP, JEIS_MINUTES_COUNT_SUM, JEIS_CONTEXT, JEIS_NAME_HASH, JEIS_CALLER_CONTEXT, JEIS_CALLER_NAME_HASH, JEIS_ROOT_CONTEXT, JEIS_ROOT_NAME_HASH, JEIS_INVOCATION_PATH, JEIS_URI_ACTION_CODE, JEIS_INVOCATION_TYPE, JEIS_INVOCATIONS_COUNT_SUM, JEIS_SERVICE_TIME_SUM, JEIS_SERVICE_TIME_MAX, JEIS_SERVICE_TIME_MIN, JEIS_WORK_TIME_SUM, JEIS_WORK_TIME_MAX, JEIS_HTTP_TIME_SUM, JEIS_STRUTS_TIME_SUM, JEIS_SPRING_TIME_SUM, JEIS_EJB_TIME_SUM, JEIS_LOCK_TIME_SUM, JEIS_HIBERNATE_JPA_TIME_SUM, JEIS_JDBC_TIME_SUM, JEIS_WS_TIME_SUM, JEIS_RMI_TIME_SUM, JEIS_SAP_RFC_TIME_SUM, JEIS_TUXEDO_TIME_SUM, JEIS_TYPE_1_TIME_SUM, JEIS_TYPE_2_TIME_SUM, JEIS_TYPE_3_TIME_SUM, JEIS_TYPE_4_TIME_SUM, JEIS_TYPE_5_TIME_SUM, JEIS_TYPE_6_TIME_SUM, JEIS_TYPE_7_TIME_SUM, JEIS_TYPE_8_TIME_SUM, JEIS_TYPE_9_TIME_SUM, JEIS_TYPE_10_TIME_SUM, JEIS_CUSTOM_SUM, JEIS_CPU_TIME_SUM, JEIS_CPU_TIME_MAX, JEIS_CPU_WORK_TIME_SUM, JEIS_GREEN_SUM, JEIS_YELLOW_SUM, JEIS_RED_SUM, JEIS_HAS_CHILD_MAX, JEIS_DEPTH_MAX, JEIS_ENTRY_EXIT_POINT, JEIS_EXCEPTIONS_COUNT_SUM) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * The single post-load statement copies every staged column into PW_JEIS_INVOCATIONS_STAT_S
	 * without aggregating. Its INSERT and SELECT lists must stay in the same order as each other,
	 * since that is what pairs source and target columns; they need not match m_SqlInsertTextBody.
	 * It is built once, at class initialization.
	 */
	private static final String[] m_AdditionalTexts = {

				new StringBuilder()

			.append("INSERT INTO PW_JEIS_INVOCATIONS_STAT_S ").append(getNoLogging()).append("(")
			
			.append("JEIS_PWII_INSTANCE_ID, ")
			.append("JEIS_TIMESTAMP, ")
			.append("JEIS_RECIEVED_TIMESTAMP, ")
			.append("JEIS_MINUTES_COUNT_SUM, ")
			.append("JEIS_PWHG_ID, ")
			.append("JEIS_CONTEXT, ")
			.append("JEIS_NAME_HASH, ")
			.append("JEIS_CALLER_CONTEXT, ")
			.append("JEIS_CALLER_NAME_HASH, ")
			.append("JEIS_ROOT_CONTEXT, ")
			.append("JEIS_ROOT_NAME_HASH, ")
			.append("JEIS_INVOCATION_PATH, ")
			.append("JEIS_URI_ACTION_CODE, ")
			.append("JEIS_INVOCATION_TYPE, ")
			.append("JEIS_INVOCATIONS_COUNT_SUM, ")
			.append("JEIS_SERVICE_TIME_SUM, ")
			.append("JEIS_SERVICE_TIME_MAX, ")
			.append("JEIS_SERVICE_TIME_MIN, ")
			.append("JEIS_WORK_TIME_SUM, ")
			.append("JEIS_WORK_TIME_MAX, ")
			.append("JEIS_HTTP_TIME_SUM, ")
			.append("JEIS_STRUTS_TIME_SUM, ")
			.append("JEIS_SPRING_TIME_SUM, ")
			.append("JEIS_EJB_TIME_SUM, ")
			.append("JEIS_LOCK_TIME_SUM, ")
			.append("JEIS_HIBERNATE_JPA_TIME_SUM, ")
			.append("JEIS_JDBC_TIME_SUM, ")
			.append("JEIS_WS_TIME_SUM, ")
			.append("JEIS_RMI_TIME_SUM, ")
			.append("JEIS_SAP_RFC_TIME_SUM, ")
			.append("JEIS_TUXEDO_TIME_SUM, ")
			.append("JEIS_TYPE_1_TIME_SUM, ")
			.append("JEIS_TYPE_2_TIME_SUM, ")
			.append("JEIS_TYPE_3_TIME_SUM, ")
			.append("JEIS_TYPE_4_TIME_SUM, ")
			.append("JEIS_TYPE_5_TIME_SUM, ")
			.append("JEIS_TYPE_6_TIME_SUM, ")
			.append("JEIS_TYPE_7_TIME_SUM, ")
			.append("JEIS_TYPE_8_TIME_SUM, ")
			.append("JEIS_TYPE_9_TIME_SUM, ")
			.append("JEIS_TYPE_10_TIME_SUM, ")
			.append("JEIS_CUSTOM_SUM, ")
			.append("JEIS_CPU_TIME_SUM, ")
			.append("JEIS_CPU_TIME_MAX, ")
			.append("JEIS_CPU_WORK_TIME_SUM, ")
			.append("JEIS_GREEN_SUM, ")
			.append("JEIS_YELLOW_SUM, ")
			.append("JEIS_RED_SUM, ")
			.append("JEIS_HAS_CHILD_MAX, ")
			.append("JEIS_DEPTH_MAX, ")
			.append("JEIS_ENTRY_EXIT_POINT, ")
			.append("JEIS_EXCEPTIONS_COUNT_SUM) ")

			.append("SELECT ")
			.append("JEIS_PWII_INSTANCE_ID, ")
			.append("JEIS_TIMESTAMP, ")
			.append("JEIS_RECIEVED_TIMESTAMP, ")
			.append("JEIS_MINUTES_COUNT_SUM, ")
			.append("JEIS_PWHG_ID, ")
			.append("JEIS_CONTEXT, ")
			.append("JEIS_NAME_HASH, ")
			.append("JEIS_CALLER_CONTEXT, ")
			.append("JEIS_CALLER_NAME_HASH, ")
			.append("JEIS_ROOT_CONTEXT, ")
			.append("JEIS_ROOT_NAME_HASH, ")
			.append("JEIS_INVOCATION_PATH, ")
			.append("JEIS_URI_ACTION_CODE, ")
			.append("JEIS_INVOCATION_TYPE, ")
			.append("JEIS_INVOCATIONS_COUNT_SUM, ")
			.append("JEIS_SERVICE_TIME_SUM, ")
			.append("JEIS_SERVICE_TIME_MAX, ")
			.append("JEIS_SERVICE_TIME_MIN, ")
			.append("JEIS_WORK_TIME_SUM, ")
			.append("JEIS_WORK_TIME_MAX, ")
			.append("JEIS_HTTP_TIME_SUM, ")
			.append("JEIS_STRUTS_TIME_SUM, ")
			.append("JEIS_SPRING_TIME_SUM, ")
			.append("JEIS_EJB_TIME_SUM, ")
			.append("JEIS_LOCK_TIME_SUM, ")
			.append("JEIS_HIBERNATE_JPA_TIME_SUM, ")
			.append("JEIS_JDBC_TIME_SUM, ")
			.append("JEIS_WS_TIME_SUM, ")
			.append("JEIS_RMI_TIME_SUM, ")
			.append("JEIS_SAP_RFC_TIME_SUM, ")
			.append("JEIS_TUXEDO_TIME_SUM, ")
			.append("JEIS_TYPE_1_TIME_SUM, ")
			.append("JEIS_TYPE_2_TIME_SUM, ")
			.append("JEIS_TYPE_3_TIME_SUM, ")
			.append("JEIS_TYPE_4_TIME_SUM, ")
			.append("JEIS_TYPE_5_TIME_SUM, ")
			.append("JEIS_TYPE_6_TIME_SUM, ")
			.append("JEIS_TYPE_7_TIME_SUM, ")
			.append("JEIS_TYPE_8_TIME_SUM, ")
			.append("JEIS_TYPE_9_TIME_SUM, ")
			.append("JEIS_TYPE_10_TIME_SUM, ")
			.append("JEIS_CUSTOM_SUM, ")
			.append("JEIS_CPU_TIME_SUM, ")
			.append("JEIS_CPU_TIME_MAX, ")
			.append("JEIS_CPU_WORK_TIME_SUM, ")
			.append("JEIS_GREEN_SUM, ")
			.append("JEIS_YELLOW_SUM, ")
			.append("JEIS_RED_SUM, ")
			.append("JEIS_HAS_CHILD_MAX, ")
			.append("JEIS_DEPTH_MAX, ")
			.append("JEIS_ENTRY_EXIT_POINT, ")
			.append("JEIS_EXCEPTIONS_COUNT_SUM ")

			.append("FROM ").append(getTempTableName())
			.append(getOptionFunction()).toString()
			};

	/**
	 * For example, on Oracle this yields "INSERT INTO TMP_JEIS_INVOCATIONS_STAT_S NOLOGGING
	 * (JEIS_RECIEVED_TIMESTAMP, ..." and elsewhere "INSERT INTO #TMP_JEIS_INVOCATIONS_STAT_S
	 * (JEIS_RECIEVED_TIMESTAMP, ...".
	 */
	private static final String m_SqlInsertText =

			"INSERT INTO " + getTempTableName() + " " + getNoLogging()
					+ m_SqlInsertTextBody;

	/**
	 * sliceStartTime is ignored. The shared static array itself is returned, so a caller that
	 * writes into it changes the statement for every instance.
	 */
	@Override
	public String[] getAdditionalDMLsTexts(long sliceStartTime) {

		return m_AdditionalTexts;
	}

	/**
	 * The same text is returned for every slice; sliceStartTime plays no part.
	 */
	@Override
	public String getSqlInsertStatementText(long sliceStartTime) {

		return m_SqlInsertText;
	}

	@Override
	public String getTableType() {

		return "STATISTICS";
	}

	/**
	 * For "oracle" this returns null and no DDL is produced. Every other type gets a CREATE TABLE
	 * for the '#'-prefixed name, written with SQL Server types such as DATETIME, TINYINT and
	 * GETDATE(). Column defaults such as GETDATE() or 0.5 only apply when an insert leaves a
	 * column out, which the staging insert never does.
	 */
	@Override
	public String getCreateTemporaryTableText() {

		if (StsLoaderPW.getPwDbmsType().equals("oracle")) {

			return null;
		}

		// Names and types must stay in step with m_SqlInsertTextBody and the setParameters
		// binders. For example, JEIS_HAS_CHILD_MAX is CHAR(1) and is bound with setString, while
		// JEIS_URI_ACTION_CODE is TINYINT and is bound with setInt.
		StringBuilder sBuilder = new StringBuilder()

		.append("CREATE TABLE #TMP_JEIS_INVOCATIONS_STAT_S (")
		
		.append("JEIS_PWII_INSTANCE_ID INTEGER ,")
		.append("JEIS_TIMESTAMP DATETIME ,")
		.append("JEIS_RECIEVED_TIMESTAMP DATETIME  DEFAULT GETDATE(),")
		.append("JEIS_MINUTES_COUNT_SUM DECIMAL(11,2)  DEFAULT 0.5,")
		.append("JEIS_PWHG_ID SMALLINT ,")
		.append("JEIS_CONTEXT BIGINT ,")
		.append("JEIS_NAME_HASH BIGINT ,")
		.append("JEIS_CALLER_CONTEXT BIGINT ,")
		.append("JEIS_CALLER_NAME_HASH BIGINT ,")
		.append("JEIS_ROOT_CONTEXT BIGINT ,")
		.append("JEIS_ROOT_NAME_HASH BIGINT ,")
		.append("JEIS_INVOCATION_PATH VARCHAR(3000) ,")
		.append("JEIS_URI_ACTION_CODE TINYINT ,")
		.append("JEIS_INVOCATION_TYPE VARCHAR(255) ,")
		.append("JEIS_INVOCATIONS_COUNT_SUM DECIMAL(19,3) ,")
		.append("JEIS_SERVICE_TIME_SUM DECIMAL(19,3) ,")
		.append("JEIS_SERVICE_TIME_MAX DECIMAL(19,3) ,")
		.append("JEIS_SERVICE_TIME_MIN DECIMAL(19,3) ,")
		.append("JEIS_WORK_TIME_SUM DECIMAL(19,3) ,")
		.append("JEIS_WORK_TIME_MAX DECIMAL(19,3) ,")
		.append("JEIS_HTTP_TIME_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_STRUTS_TIME_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_SPRING_TIME_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_EJB_TIME_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_LOCK_TIME_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_HIBERNATE_JPA_TIME_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_JDBC_TIME_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_WS_TIME_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_RMI_TIME_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_SAP_RFC_TIME_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_TUXEDO_TIME_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_TYPE_1_TIME_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_TYPE_2_TIME_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_TYPE_3_TIME_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_TYPE_4_TIME_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_TYPE_5_TIME_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_TYPE_6_TIME_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_TYPE_7_TIME_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_TYPE_8_TIME_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_TYPE_9_TIME_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_TYPE_10_TIME_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_CUSTOM_SUM DECIMAL(19,3)  DEFAULT 0,")
		.append("JEIS_CPU_TIME_SUM DECIMAL(19,3) ,")
		.append("JEIS_CPU_TIME_MAX DECIMAL(19,3) ,")
		.append("JEIS_CPU_WORK_TIME_SUM DECIMAL(19,3) ,")
		.append("JEIS_GREEN_SUM DECIMAL(19,3) ,")
		.append("JEIS_YELLOW_SUM DECIMAL(19,3) ,")
		.append("JEIS_RED_SUM DECIMAL(19,3) ,")
		.append("JEIS_HAS_CHILD_MAX CHAR(1)  DEFAULT 'T',")
		.append("JEIS_DEPTH_MAX SMALLINT  DEFAULT 0,")
		.append("JEIS_ENTRY_EXIT_POINT SMALLINT  DEFAULT 0,")
		.append("JEIS_EXCEPTIONS_COUNT_SUM BIGINT  DEFAULT 0)");

		return sBuilder.toString();
	}

	/**
	 * Maps each target table name to the INSERT ... SELECT that aggregates the staging rows into
	 * that table. The map is an instance field filled by the initializer block of an anonymous
	 * HashMap subclass. Its statements are therefore rebuilt for each new loader instance, using
	 * the DBMS type current at construction.
	 */
	private final HashMap<String, String> m_snapshotMap = new HashMap<String, String>(5) {
		// Declared because the anonymous subclass inherits Serializable from HashMap.
		private static final long serialVersionUID = 1L;

		{
			// Keeps only staged rows with JEIS_CALLER_CONTEXT = 0 and merges rows sharing
			// instance, group, timestamp, context, name hash, path, action code, type and
			// entry/exit point. In each merged row, SUM columns add up, MAX and MIN columns keep
			// the extreme and the received time keeps the earliest. Example: two rows with service
			// time sums 10 and 5, maxima 8 and 4 and minima 2 and 1 become one row with 15, 8 and
			// 1. The caller name hash, root columns and exception count are not carried over.
			put("PW_JEIS_INVOC_ENTRY_STAT_S", new StringBuilder()

					.append("INSERT INTO ").append("PW_JEIS_INVOC_ENTRY_STAT_S ").append(getNoLogging())
					.append("(")
					
					.append("JEIS_PWII_INSTANCE_ID, ")
					.append("JEIS_TIMESTAMP, ")
					.append("JEIS_RECIEVED_TIMESTAMP, ")
					.append("JEIS_MINUTES_COUNT_SUM, ")
					.append("JEIS_PWHG_ID, ")
					.append("JEIS_CONTEXT, ")
					.append("JEIS_NAME_HASH, ")
					.append("JEIS_CALLER_CONTEXT, ")
					.append("JEIS_INVOCATION_PATH, ")
					.append("JEIS_URI_ACTION_CODE, ")
					.append("JEIS_INVOCATION_TYPE, ")
					.append("JEIS_INVOCATIONS_COUNT_SUM, ")
					.append("JEIS_SERVICE_TIME_SUM, ")
					.append("JEIS_SERVICE_TIME_MAX, ")
					.append("JEIS_SERVICE_TIME_MIN, ")
					.append("JEIS_WORK_TIME_SUM, ")
					.append("JEIS_WORK_TIME_MAX, ")
					.append("JEIS_HTTP_TIME_SUM, ")
					.append("JEIS_STRUTS_TIME_SUM, ")
					.append("JEIS_SPRING_TIME_SUM, ")
					.append("JEIS_EJB_TIME_SUM, ")
					.append("JEIS_LOCK_TIME_SUM, ")
					.append("JEIS_HIBERNATE_JPA_TIME_SUM, ")
					.append("JEIS_JDBC_TIME_SUM, ")
					.append("JEIS_WS_TIME_SUM, ")
					.append("JEIS_RMI_TIME_SUM, ")
					.append("JEIS_SAP_RFC_TIME_SUM, ")
					.append("JEIS_TUXEDO_TIME_SUM, ")
					.append("JEIS_TYPE_1_TIME_SUM, ")
					.append("JEIS_TYPE_2_TIME_SUM, ")
					.append("JEIS_TYPE_3_TIME_SUM, ")
					.append("JEIS_TYPE_4_TIME_SUM, ")
					.append("JEIS_TYPE_5_TIME_SUM, ")
					.append("JEIS_TYPE_6_TIME_SUM, ")
					.append("JEIS_TYPE_7_TIME_SUM, ")
					.append("JEIS_TYPE_8_TIME_SUM, ")
					.append("JEIS_TYPE_9_TIME_SUM, ")
					.append("JEIS_TYPE_10_TIME_SUM, ")
					.append("JEIS_CUSTOM_SUM, ")
					.append("JEIS_CPU_TIME_SUM, ")
					.append("JEIS_CPU_TIME_MAX, ")
					.append("JEIS_CPU_WORK_TIME_SUM, ")
					.append("JEIS_GREEN_SUM, ")
					.append("JEIS_YELLOW_SUM, ")
					.append("JEIS_RED_SUM, ")
					.append("JEIS_HAS_CHILD_MAX, ")
					.append("JEIS_DEPTH_MAX, ")
					.append("JEIS_ENTRY_EXIT_POINT) ")

					.append("SELECT ")
					
					.append("JEIS_PWII_INSTANCE_ID, ")
					.append("JEIS_TIMESTAMP, ")
					.append("MIN(JEIS_RECIEVED_TIMESTAMP), ")
					.append("MAX(JEIS_MINUTES_COUNT_SUM), ")
					.append("JEIS_PWHG_ID, ")
					.append("JEIS_CONTEXT, ")
					.append("JEIS_NAME_HASH, ")
					.append("JEIS_CALLER_CONTEXT, ")
					.append("JEIS_INVOCATION_PATH, ")
					.append("JEIS_URI_ACTION_CODE, ")
					.append("JEIS_INVOCATION_TYPE, ")
					.append("SUM(JEIS_INVOCATIONS_COUNT_SUM), ")
					.append("SUM(JEIS_SERVICE_TIME_SUM), ")
					.append("MAX(JEIS_SERVICE_TIME_MAX), ")
					.append("MIN(JEIS_SERVICE_TIME_MIN), ")
					.append("SUM(JEIS_WORK_TIME_SUM), ")
					.append("MAX(JEIS_WORK_TIME_MAX), ")
					.append("SUM(JEIS_HTTP_TIME_SUM), ")
					.append("SUM(JEIS_STRUTS_TIME_SUM), ")
					.append("SUM(JEIS_SPRING_TIME_SUM), ")
					.append("SUM(JEIS_EJB_TIME_SUM), ")
					.append("SUM(JEIS_LOCK_TIME_SUM), ")
					.append("SUM(JEIS_HIBERNATE_JPA_TIME_SUM), ")
					.append("SUM(JEIS_JDBC_TIME_SUM), ")
					.append("SUM(JEIS_WS_TIME_SUM), ")
					.append("SUM(JEIS_RMI_TIME_SUM), ")
					.append("SUM(JEIS_SAP_RFC_TIME_SUM), ")
					.append("SUM(JEIS_TUXEDO_TIME_SUM), ")
					.append("SUM(JEIS_TYPE_1_TIME_SUM), ")
					.append("SUM(JEIS_TYPE_2_TIME_SUM), ")
					.append("SUM(JEIS_TYPE_3_TIME_SUM), ")
					.append("SUM(JEIS_TYPE_4_TIME_SUM), ")
					.append("SUM(JEIS_TYPE_5_TIME_SUM), ")
					.append("SUM(JEIS_TYPE_6_TIME_SUM), ")
					.append("SUM(JEIS_TYPE_7_TIME_SUM), ")
					.append("SUM(JEIS_TYPE_8_TIME_SUM), ")
					.append("SUM(JEIS_TYPE_9_TIME_SUM), ")
					.append("SUM(JEIS_TYPE_10_TIME_SUM), ")
					.append("SUM(JEIS_CUSTOM_SUM), ")
					.append("SUM(JEIS_CPU_TIME_SUM), ")
					.append("MAX(JEIS_CPU_TIME_MAX), ")
					.append("SUM(JEIS_CPU_WORK_TIME_SUM), ")
					.append("SUM(JEIS_GREEN_SUM), ")
					.append("SUM(JEIS_YELLOW_SUM), ")
					.append("SUM(JEIS_RED_SUM), ")
					.append("MAX(JEIS_HAS_CHILD_MAX), ")
					.append("MAX(JEIS_DEPTH_MAX), ")
					.append("JEIS_ENTRY_EXIT_POINT ")

					.append("FROM ").append(getTempTableName()).append(" ")
					.append("WHERE JEIS_CALLER_CONTEXT = 0 ")
					.append("GROUP BY JEIS_PWII_INSTANCE_ID, JEIS_PWHG_ID, JEIS_TIMESTAMP, JEIS_CONTEXT, JEIS_CALLER_CONTEXT, JEIS_NAME_HASH, JEIS_INVOCATION_PATH, JEIS_URI_ACTION_CODE, JEIS_INVOCATION_TYPE, JEIS_ENTRY_EXIT_POINT ")
					.append(getOptionFunction()).toString());
				
				// Groups rows without context or caller, so calls from different callers merge.
				// Only groups whose summed work time is strictly greater than 1% of the whole
				// staging table's work time are kept. Example: a total of 2000 gives a threshold
				// of 20, so a group summing 25 is kept and one summing exactly 20 is dropped. If
				// every work time is NULL, the threshold is NULL and no group qualifies. Of the
				// component times, only JDBC time is copied.
				put("PW_JEIS_HOT_SPOTS_S", new StringBuilder()

					.append("INSERT INTO ").append("PW_JEIS_HOT_SPOTS_S ").append(getNoLogging())
					.append("(")
					
					.append("JEIS_PWII_INSTANCE_ID, ")
					.append("JEIS_TIMESTAMP, ")
					.append("JEIS_RECIEVED_TIMESTAMP, ")
					.append("JEIS_MINUTES_COUNT_SUM, ")
					.append("JEIS_PWHG_ID, ")
					.append("JEIS_NAME_HASH, ")
					.append("JEIS_INVOCATION_PATH, ")
					.append("JEIS_URI_ACTION_CODE, ")
					.append("JEIS_INVOCATION_TYPE, ")
					.append("JEIS_INVOCATIONS_COUNT_SUM, ")
					.append("JEIS_SERVICE_TIME_SUM, ")
					.append("JEIS_SERVICE_TIME_MAX, ")
					.append("JEIS_SERVICE_TIME_MIN, ")
					.append("JEIS_WORK_TIME_SUM, ")
					.append("JEIS_WORK_TIME_MAX, ")
					.append("JEIS_JDBC_TIME_SUM, ")
					.append("JEIS_CPU_TIME_SUM, ")
					.append("JEIS_CPU_TIME_MAX, ")
					.append("JEIS_CPU_WORK_TIME_SUM, ")
					.append("JEIS_GREEN_SUM, ")
					.append("JEIS_YELLOW_SUM, ")
					.append("JEIS_RED_SUM, ")
					.append("JEIS_HAS_CHILD_MAX, ")
					.append("JEIS_DEPTH_MAX, ")
					.append("JEIS_ENTRY_EXIT_POINT) ")

					.append("SELECT ")
					.append("JEIS_PWII_INSTANCE_ID, ")
					.append("JEIS_TIMESTAMP, ")
					.append("MIN(JEIS_RECIEVED_TIMESTAMP), ")
					.append("MAX(JEIS_MINUTES_COUNT_SUM), ")
					.append("JEIS_PWHG_ID, ")
					.append("JEIS_NAME_HASH, ")
					.append("JEIS_INVOCATION_PATH, ")
					.append("JEIS_URI_ACTION_CODE, ")
					.append("JEIS_INVOCATION_TYPE, ")
					.append("SUM(JEIS_INVOCATIONS_COUNT_SUM), ")
					.append("SUM(JEIS_SERVICE_TIME_SUM), ")
					.append("MAX(JEIS_SERVICE_TIME_MAX), ")
					.append("MIN(JEIS_SERVICE_TIME_MIN), ")
					.append("SUM(JEIS_WORK_TIME_SUM), ")
					.append("MAX(JEIS_WORK_TIME_MAX), ")
					.append("SUM(JEIS_JDBC_TIME_SUM), ")
					.append("SUM(JEIS_CPU_TIME_SUM), ")
					.append("MAX(JEIS_CPU_TIME_MAX), ")
					.append("SUM(JEIS_CPU_WORK_TIME_SUM), ")
					.append("SUM(JEIS_GREEN_SUM), ")
					.append("SUM(JEIS_YELLOW_SUM), ")
					.append("SUM(JEIS_RED_SUM), ")
					.append("MAX(JEIS_HAS_CHILD_MAX), ")
					.append("MAX(JEIS_DEPTH_MAX), ")
					.append("JEIS_ENTRY_EXIT_POINT ")

					.append("FROM ").append(getTempTableName()).append(" ")
					.append("GROUP BY JEIS_PWII_INSTANCE_ID, JEIS_PWHG_ID, JEIS_TIMESTAMP, JEIS_NAME_HASH, JEIS_INVOCATION_PATH, JEIS_URI_ACTION_CODE, JEIS_INVOCATION_TYPE, JEIS_ENTRY_EXIT_POINT ")
					.append("HAVING SUM(JEIS_WORK_TIME_SUM) > ")
					.append("(SELECT 0.01 * SUM(JEIS_WORK_TIME_SUM) FROM ").append(getTempTableName()).append(") ")					
					.append(getOptionFunction()).toString());
			}

		};

	/**
	 * Returns the live map, not a copy, so changes made by a caller alter what later calls on this
	 * instance return.
	 */
	@Override
	public HashMap<String, String> getSnapshotTables() {

		return m_snapshotMap;
	}

	@Override
	public boolean hasSummary() {

		return true;
	}

	/**
	 * values[0] through values[49] are consumed strictly in order, each parsed to the JDBC type of
	 * its column. values therefore needs at least 50 entries: fewer throws
	 * ArrayIndexOutOfBoundsException, and extra entries are ignored. Text that fails to parse
	 * throws NumberFormatException, which propagates to the caller.
	 */
	@Override
	public void setParameters(PreparedStatement ps, String[] values)
			throws Exception {

		// binding starts at the third placeholder; the first two are not set here
		int i = 3;
		// j indexes values and always trails i by three; for example, values[0] lands on
		// placeholder 3, JEIS_PWII_INSTANCE_ID.
		int j = 0;

		ps.setInt(i++, Integer.parseInt(values[j++]));
		// The timestamp text is converted by PsDateFormat.parse, so its accepted format is
		// whatever that parser allows.
		ps.setTimestamp(i++, PsDateFormat.parse(values[j++]));
		// The minutes count is a decimal, for example "0.5".
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		// Six longs bind placeholders 6 to 11: context, name hash, caller context, caller name
		// hash, root context and root name hash.
		ps.setLong(i++, Long.parseLong(values[j++]));
		ps.setLong(i++, Long.parseLong(values[j++]));
		ps.setLong(i++, Long.parseLong(values[j++]));
		ps.setLong(i++, Long.parseLong(values[j++]));
		ps.setLong(i++, Long.parseLong(values[j++]));
		ps.setLong(i++, Long.parseLong(values[j++]));
		// The invocation path is passed through unparsed; the staging DDL limits it to 3000
		// characters.
		ps.setString(i++, values[j++]);
		// The URI action code is parsed as an int although the staging DDL declares TINYINT.
		ps.setInt(i++, Integer.parseInt(values[j++]));
		ps.setString(i++, values[j++]);
		// Thirty-four doubles bind placeholders 15 to 48, from JEIS_INVOCATIONS_COUNT_SUM through
		// JEIS_RED_SUM. Double.parseDouble accepts forms such as "12.5" or "1e3", and throws
		// NullPointerException on a null entry.
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		ps.setDouble(i++, Double.parseDouble(values[j++]));
		// JEIS_HAS_CHILD_MAX is a one-character column, so its text is bound as is.
		ps.setString(i++, values[j++]);
		// Depth and entry/exit point bind placeholders 50 and 51 as ints.
		ps.setInt(i++, Integer.parseInt(values[j++]));
		ps.setInt(i++, Integer.parseInt(values[j++]));
		// The exception count comes from values[49] and binds the final placeholder, 52.
		ps.setLong(i++, Long.parseLong(values[j++]));
	}

}
