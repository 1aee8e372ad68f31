/*
 * Supplies the SQL texts and parameter binding a loader needs to stage statistics rows in a
 * temporary table and then copy and aggregate them into permanent tables. Each text is adjusted to
 * the database type reported by StsLoaderPW. Rows are first inserted one by one through the
 * 31-placeholder statement from getSqlInsertStatementText, with setParameters binding each row's
 * values. The statement from getAdditionalDMLsTexts then copies the staged rows unchanged into
 * PW_JETR_TREE_ROOT_S, while the map from getSnapshotTables holds two grouped inserts that roll
 * the same rows up into PW_JETR_TRANSACTIONS_S and PW_JETR_APPTIERS_S. On non-Oracle databases the
 * staging table comes from getCreateTemporaryTableText, and every text reads the database type
 * when it is built.
 */
package com.sydalia.shared.dbms.nrt.loader.JE;

import com.sydalia.shared.dbms.nrt.loader.LoadClassInterface;
import com.sydalia.shared.dbms.nrt.loader.StsLoaderPW;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.HashMap;

public class PW_JETR_TREE_ROOT_S_86dff5a944adba0c implements LoadClassInterface
{
	/**
	 * Maps each snapshot target table to one INSERT ... SELECT that aggregates the staging table.
	 * The map is filled by an instance initializer, so the database-type helpers run whenever an
	 * object is constructed. The capacity of 5 only sizes the table for its two entries.
	 */
	private final HashMap< String, String > m_snapshotMap = new HashMap< String, String >( 5 )
	{
		// Needed because the initializer creates an anonymous subclass of the serializable
		// HashMap.
		private static final long serialVersionUID = 1L;
		{
			// Collapses staged rows that share all nine GROUP BY keys into one row: the received
			// timestamp takes the earliest value, minutes count and longest response time take the
			// largest, and every other measure is added. JETR_ROOT_PWII_INSTANCE_ID is neither
			// selected nor grouped, so rows that differ only there merge. For example, two rows
			// with executions 3 and 5 and longest times 1.2 and 0.8 yield executions 8 and longest
			// 1.2. The selected expressions must stay in the same order as the insert column list.
			put( "PW_JETR_TRANSACTIONS_S",
			         "INSERT INTO PW_JETR_TRANSACTIONS_S " + getNoLogging() + "(" +
			         "JETR_TIMESTAMP, " +
			         "JETR_RECIEVED_TIMESTAMP, " +
			         "JETR_PWHG_ID, " +
			         "JETR_MINUTES_COUNT_SUM, " +
			         "JETR_ENV_ID, " +
			         "JETR_TECH_CODE, " +
			         "JETR_ROOT_DIM_ID, " +
			         "JETR_APPTIER_ID, " +
			         "JETR_IS_FRONT_END, " +
			         "JETR_RESPONSE_TIME_SUM, " +
			         "JETR_EXECUTIONS_SUM, " +
			         "JETR_URL_DIM_ID, " +
			         "JETR_IS_MULTI_URL, " +
			         "JETR_SLA_RED_SUM, " +
			         "JETR_SLA_YELLOW_SUM, " +
			         "JETR_SLA_GREEN_SUM, " +
			         "JETR_SLA_NONE_SUM, " +
			         "JETR_STALE_EXECUTIONS_SUM, " +
			         "JETR_ACTIVE_EXECUTIONS_SUM, " +
			         "JETR_COMPLETE_RESP_TIME_SUM, " +
			         "JETR_LONGEST_RESPONSE_TIME_MAX, " +
			         "JETR_COMP_DUR_IN_TIMESLICE_SUM, " +
			         "JETR_ACTIVE_SLA_RED_SUM, " +
			         "JETR_ACTIVE_SLA_YELLOW_SUM, " +
			         "JETR_ACTIVE_SLA_GREEN_SUM, " +
			         "JETR_ACTIVE_SLA_NONE_SUM, " +
			         "JETR_COMPLETE_STALE_EXEC_SUM, " +
			         "JETR_COMPLETE_ACTIVE_EXEC_SUM, " +
			         "JETR_ACTIVE_EXEC_FOR_AVG, " +
			         "JETR_ACTIVE_RESTIME_FOR_AVG) " +
			         "SELECT " +
			         "JETR_TIMESTAMP, " +
			         "MIN(JETR_RECIEVED_TIMESTAMP), " +
			         "JETR_PWHG_ID, " +
			         "MAX(JETR_MINUTES_COUNT_SUM), " +
			         "JETR_ENV_ID, " +
			         "JETR_TECH_CODE, " +
			         "JETR_ROOT_DIM_ID, " +
			         "JETR_APPTIER_ID, " +
			         "JETR_IS_FRONT_END, " +
			         "SUM(JETR_RESPONSE_TIME_SUM), " +
			         "SUM(JETR_EXECUTIONS_SUM), " +
			         "JETR_URL_DIM_ID, " +
			         "JETR_IS_MULTI_URL, " +
			         "SUM(JETR_SLA_RED_SUM), " +
			         "SUM(JETR_SLA_YELLOW_SUM), " +
			         "SUM(JETR_SLA_GREEN_SUM), " +
			         "SUM(JETR_SLA_NONE_SUM), " +
			         "SUM(JETR_STALE_EXECUTIONS_SUM), " +
			         "SUM(JETR_ACTIVE_EXECUTIONS_SUM), " +
			         "SUM(JETR_COMPLETE_RESP_TIME_SUM), " +
			         "MAX(JETR_LONGEST_RESPONSE_TIME_MAX), " +
			         "SUM(JETR_COMP_DUR_IN_TIMESLICE_SUM), " +
			         "SUM(JETR_ACTIVE_SLA_RED_SUM), " +
			         "SUM(JETR_ACTIVE_SLA_YELLOW_SUM), " +
			         "SUM(JETR_ACTIVE_SLA_GREEN_SUM), " +
			         "SUM(JETR_ACTIVE_SLA_NONE_SUM), " +
			         "SUM(JETR_COMPLETE_STALE_EXEC_SUM), " +
			         "SUM(JETR_COMPLETE_ACTIVE_EXEC_SUM), " +
			         "SUM(JETR_ACTIVE_EXEC_FOR_AVG), " +
			         "SUM(JETR_ACTIVE_RESTIME_FOR_AVG) " +
			         "FROM " + getTempTableName() + " " +
			         "GROUP BY JETR_TIMESTAMP, JETR_PWHG_ID, JETR_ENV_ID, JETR_TECH_CODE, JETR_ROOT_DIM_ID, JETR_APPTIER_ID, JETR_IS_FRONT_END, JETR_URL_DIM_ID, JETR_IS_MULTI_URL " +
			         "ORDER BY JETR_ROOT_DIM_ID " +
			         getOptionFunction() );
			// Same aggregation at a coarser level: root, URL and multi-URL columns are dropped
			// from both the select and the grouping. All roots and URLs of one app tier, front-end
			// flag, environment, technology, group and timestamp therefore fold into a single row.
			// Unlike the transactions insert, it has no ORDER BY.
			put( "PW_JETR_APPTIERS_S",
			         "INSERT INTO PW_JETR_APPTIERS_S " +
			         getNoLogging() + "(" +
			         "JETR_TIMESTAMP, " +
			         "JETR_RECIEVED_TIMESTAMP, " +
			         "JETR_PWHG_ID, " +
			         "JETR_MINUTES_COUNT_SUM, " +
			         "JETR_ENV_ID, " +
			         "JETR_TECH_CODE, " +
			         "JETR_APPTIER_ID, " +
			         "JETR_IS_FRONT_END, " +
			         "JETR_RESPONSE_TIME_SUM, " +
			         "JETR_EXECUTIONS_SUM, " +
			         "JETR_SLA_RED_SUM, " +
			         "JETR_SLA_YELLOW_SUM, " +
			         "JETR_SLA_GREEN_SUM, " +
			         "JETR_SLA_NONE_SUM, " +
			         "JETR_STALE_EXECUTIONS_SUM, " +
			         "JETR_ACTIVE_EXECUTIONS_SUM, " +
			         "JETR_COMPLETE_RESP_TIME_SUM, " +
			         "JETR_LONGEST_RESPONSE_TIME_MAX, " +
			         "JETR_COMP_DUR_IN_TIMESLICE_SUM, " +
			         "JETR_ACTIVE_SLA_RED_SUM, " +
			         "JETR_ACTIVE_SLA_YELLOW_SUM, " +
			         "JETR_ACTIVE_SLA_GREEN_SUM, " +
			         "JETR_ACTIVE_SLA_NONE_SUM, " +
			         "JETR_COMPLETE_STALE_EXEC_SUM, " +
			         "JETR_COMPLETE_ACTIVE_EXEC_SUM, " +
			         "JETR_ACTIVE_EXEC_FOR_AVG, " +
			         "JETR_ACTIVE_RESTIME_FOR_AVG) " +
			         "SELECT " +
			         "JETR_TIMESTAMP, " +
			         "MIN(JETR_RECIEVED_TIMESTAMP), " +
			         "JETR_PWHG_ID, " +
			         "MAX(JETR_MINUTES_COUNT_SUM), " +
			         "JETR_ENV_ID, " +
			         "JETR_TECH_CODE, " +
			         "JETR_APPTIER_ID, " +
			         "JETR_IS_FRONT_END, " +
			         "SUM(JETR_RESPONSE_TIME_SUM), " +
			         "SUM(JETR_EXECUTIONS_SUM), " +
			         "SUM(JETR_SLA_RED_SUM), " +
			         "SUM(JETR_SLA_YELLOW_SUM), " +
			         "SUM(JETR_SLA_GREEN_SUM), " +
			         "SUM(JETR_SLA_NONE_SUM), " +
			         "SUM(JETR_STALE_EXECUTIONS_SUM), " +
			         "SUM(JETR_ACTIVE_EXECUTIONS_SUM), " +
			         "SUM(JETR_COMPLETE_RESP_TIME_SUM), " +
			         "MAX(JETR_LONGEST_RESPONSE_TIME_MAX), " +
			         "SUM(JETR_COMP_DUR_IN_TIMESLICE_SUM), " +
			         "SUM(JETR_ACTIVE_SLA_RED_SUM), " +
			         "SUM(JETR_ACTIVE_SLA_YELLOW_SUM), " +
			         "SUM(JETR_ACTIVE_SLA_GREEN_SUM), " +
			         "SUM(JETR_ACTIVE_SLA_NONE_SUM), " +
			         "SUM(JETR_COMPLETE_STALE_EXEC_SUM), " +
			         "SUM(JETR_COMPLETE_ACTIVE_EXEC_SUM), " +
			         "SUM(JETR_ACTIVE_EXEC_FOR_AVG), " +
			         "SUM(JETR_ACTIVE_RESTIME_FOR_AVG) " +
			         "FROM " + getTempTableName() + " " +
			         "GROUP BY JETR_TIMESTAMP, JETR_PWHG_ID, JETR_ENV_ID, JETR_TECH_CODE,  JETR_APPTIER_ID, JETR_IS_FRONT_END " +
			         getOptionFunction() );
		}
	};
	/**
	 * Returns the staging table name used by every statement here. Only "oracle" gets the plain
	 * name; any other type value gets the '#' prefix, which SQL Server treats as a session-local
	 * temporary table. The equals call throws NullPointerException if the type is null.
	 */
	private static String getTempTableName()
	{
		if ( StsLoaderPW.getPwDbmsType().equals("oracle") )
		{
			return "TMP_JETR_TREE_ROOT_S";
		}
		else
		{
			return "#TMP_JETR_TREE_ROOT_S";
		
		}
	}

	/**
	 * Appends the SQL Server hint KEEPFIXED PLAN, which stops a statement from being recompiled
	 * because of statistics changes, for every type except "oracle" and "postgres". The hint's
	 * leading space is what separates it from the preceding text, such as the ORDER BY column in
	 * the copy statement.
	 */
	private static String getOptionFunction()
	{
		if ( StsLoaderPW.getPwDbmsType().equals("oracle") || StsLoaderPW.getPwDbmsType().equals("postgres") )
		{
			return "";
		}
		else
		{
			return " OPTION (KEEPFIXED PLAN) ";
		}
	}

	/**
	 * Returns "NOLOGGING " with a trailing space for Oracle, so it can sit directly between a
	 * table name and its column list. Other types get an empty string, and the surrounding text
	 * joins unchanged.
	 */
	private static String getNoLogging()
	{
		if ( StsLoaderPW.getPwDbmsType().equals("oracle") )
		{
			return "NOLOGGING ";
		}
		else
		{
			return "";
		}
	}
	/**
	 * Column list and placeholders for the staging insert. The 31 question marks match the 31
	 * listed columns one for one, and their order fixes the placeholder indexes that setParameters
	 * uses: JETR_TECH_CODE is 3 and JETR_ACTIVE_RESTIME_FOR_AVG is 31.
	 */
	private static final String m_SqlInsertTextBody = " " +
	        		"(JETR_RECIEVED_TIMESTAMP, " +
	        		"JETR_PWHG_ID, " +
	        		"JETR_TECH_CODE, " +
	        		"JETR_TIMESTAMP, " +
	        		"JETR_MINUTES_COUNT_SUM, " +
	        		"JETR_ENV_ID, " +
	        		"JETR_ROOT_DIM_ID, " +
	        		"JETR_ROOT_PWII_INSTANCE_ID, " +
	        		"JETR_IS_FRONT_END, " +
	        		"JETR_RESPONSE_TIME_SUM, " +
	        		"JETR_EXECUTIONS_SUM, " +
	        		"JETR_APPTIER_ID, " +
	        		"JETR_URL_DIM_ID, " +
	        		"JETR_IS_MULTI_URL, " +
	        		"JETR_SLA_RED_SUM, " +
	        		"JETR_SLA_YELLOW_SUM, " +
	        		"JETR_SLA_GREEN_SUM, " +
	        		"JETR_SLA_NONE_SUM, " +
	        		"JETR_STALE_EXECUTIONS_SUM, " +
	        		"JETR_ACTIVE_EXECUTIONS_SUM, " +
	        		"JETR_COMPLETE_RESP_TIME_SUM, " +
	        		"JETR_LONGEST_RESPONSE_TIME_MAX, " +
	        		"JETR_COMP_DUR_IN_TIMESLICE_SUM, " +
	        		"JETR_ACTIVE_SLA_RED_SUM, " +
	        		"JETR_ACTIVE_SLA_YELLOW_SUM, " +
	        		"JETR_ACTIVE_SLA_GREEN_SUM, " +
	        		"JETR_ACTIVE_SLA_NONE_SUM, " +
	        		"JETR_COMPLETE_STALE_EXEC_SUM, " +
	        		"JETR_COMPLETE_ACTIVE_EXEC_SUM, " +
	        		"JETR_ACTIVE_EXEC_FOR_AVG, " +
	        		"JETR_ACTIVE_RESTIME_FOR_AVG) " +
	        		"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * The single follow-up statement, which copies the staged rows into PW_JETR_TREE_ROOT_S with
	 * all 31 columns, no aggregation, and ordering by root dimension. It is built once when the
	 * class is initialized, so its table name, logging word and hint reflect the database type at
	 * that moment.
	 */
	private static final String[] m_AdditionalTexts = { "INSERT INTO " + "PW_JETR_TREE_ROOT_S " + getNoLogging() + "(" + "JETR_TECH_CODE, " + "JETR_TIMESTAMP, " + "JETR_PWHG_ID, "
	        + "JETR_MINUTES_COUNT_SUM, " + "JETR_ENV_ID, " + "JETR_ROOT_DIM_ID, " + "JETR_ROOT_PWII_INSTANCE_ID, " + "JETR_IS_FRONT_END, " + "JETR_RESPONSE_TIME_SUM, "
	        + "JETR_EXECUTIONS_SUM, " + "JETR_APPTIER_ID, " + "JETR_URL_DIM_ID, " + "JETR_IS_MULTI_URL, " + "JETR_SLA_RED_SUM, " + "JETR_SLA_YELLOW_SUM, " + "JETR_SLA_GREEN_SUM, "
	        + "JETR_SLA_NONE_SUM, " + "JETR_RECIEVED_TIMESTAMP, " + "JETR_STALE_EXECUTIONS_SUM, " + "JETR_ACTIVE_EXECUTIONS_SUM, " + "JETR_COMPLETE_RESP_TIME_SUM, "
	        + "JETR_LONGEST_RESPONSE_TIME_MAX, " + "JETR_COMP_DUR_IN_TIMESLICE_SUM, " + "JETR_ACTIVE_SLA_RED_SUM, " + "JETR_ACTIVE_SLA_YELLOW_SUM, " + "JETR_ACTIVE_SLA_GREEN_SUM, "
	        + "JETR_ACTIVE_SLA_NONE_SUM, " + "JETR_COMPLETE_STALE_EXEC_SUM, " + "JETR_COMPLETE_ACTIVE_EXEC_SUM, " + "JETR_ACTIVE_EXEC_FOR_AVG, " + "JETR_ACTIVE_RESTIME_FOR_AVG) "
	        + "SELECT " + "JETR_TECH_CODE, " + "JETR_TIMESTAMP, " + "JETR_PWHG_ID, " + "JETR_MINUTES_COUNT_SUM, " + "JETR_ENV_ID, " + "JETR_ROOT_DIM_ID, "
	        + "JETR_ROOT_PWII_INSTANCE_ID, " + "JETR_IS_FRONT_END, " + "JETR_RESPONSE_TIME_SUM, " + "JETR_EXECUTIONS_SUM, " + "JETR_APPTIER_ID, " + "JETR_URL_DIM_ID, " + "JETR_IS_MULTI_URL, "
	        + "JETR_SLA_RED_SUM, " + "JETR_SLA_YELLOW_SUM, " + "JETR_SLA_GREEN_SUM, " + "JETR_SLA_NONE_SUM, " + "JETR_RECIEVED_TIMESTAMP, " + "JETR_STALE_EXECUTIONS_SUM, "
	        + "JETR_ACTIVE_EXECUTIONS_SUM, " + "JETR_COMPLETE_RESP_TIME_SUM, " + "JETR_LONGEST_RESPONSE_TIME_MAX, " + "JETR_COMP_DUR_IN_TIMESLICE_SUM, " + "JETR_ACTIVE_SLA_RED_SUM, "
	        + "JETR_ACTIVE_SLA_YELLOW_SUM, " + "JETR_ACTIVE_SLA_GREEN_SUM, " + "JETR_ACTIVE_SLA_NONE_SUM, " + "JETR_COMPLETE_STALE_EXEC_SUM, " + "JETR_COMPLETE_ACTIVE_EXEC_SUM, "
	        + "JETR_ACTIVE_EXEC_FOR_AVG, " + "JETR_ACTIVE_RESTIME_FOR_AVG " + "FROM " + getTempTableName() + " " + "ORDER BY JETR_ROOT_DIM_ID" + getOptionFunction() };
	/**
	 * Staging insert text, fixed at class initialization like the copy statement above.
	 */
	private static final String m_SqlInsertText = "INSERT INTO " + getTempTableName() + " "  + getNoLogging() + m_SqlInsertTextBody;
	/**
	 * Ignores sliceStartTime and returns the same static array on every call, so a change a caller
	 * makes to an element shows in every later call.
	 */
	public String[] getAdditionalDMLsTexts( long sliceStartTime )
	{
		return m_AdditionalTexts;
	}

	/**
	 * Ignores sliceStartTime; the text is the same for every slice.
	 */
	public String getSqlInsertStatementText( long sliceStartTime )
	{
		return m_SqlInsertText;
	}

	public String getTableType()
	{
		return "STATISTICS";
	}

	/**
	 * Oracle gets null, meaning no creation text, so the plain-named staging table must already
	 * exist for the inserts to run. Other types get a T-SQL statement for the session temporary
	 * table. Column defaults apply only to columns left out of an insert. The staging insert names
	 * all 31 columns, so a value bound as NULL is stored as NULL rather than replaced by its
	 * default.
	 */
	public String getCreateTemporaryTableText()
	{
		if ( StsLoaderPW.getPwDbmsType().equals("oracle") )
		{
			return null;
		}
		else
		{
			return "CREATE TABLE #TMP_JETR_TREE_ROOT_S "+
					"(JETR_TECH_CODE VARCHAR(2) "+
					",JETR_TIMESTAMP DATETIME "+
					",JETR_PWHG_ID SMALLINT "+
					",JETR_MINUTES_COUNT_SUM DECIMAL(11,2)  DEFAULT 0.5"+
					",JETR_ENV_ID INTEGER  DEFAULT -1"+
					",JETR_ROOT_DIM_ID BIGINT " +
					",JETR_ROOT_PWII_INSTANCE_ID INTEGER  DEFAULT -1" +
					",JETR_IS_FRONT_END VARCHAR(1)  DEFAULT 'F'" +
					",JETR_RESPONSE_TIME_SUM DECIMAL(18,3) " +
					",JETR_EXECUTIONS_SUM INTEGER " +
					",JETR_APPTIER_ID INTEGER  DEFAULT -1" +
					",JETR_URL_DIM_ID BIGINT  DEFAULT 3837911307449794559" +
					",JETR_IS_MULTI_URL VARCHAR(1)  DEFAULT 'F'" +
					",JETR_SLA_RED_SUM DECIMAL(17,4)  DEFAULT 0" +
					",JETR_SLA_YELLOW_SUM DECIMAL(17,4)  DEFAULT 0" +
					",JETR_SLA_GREEN_SUM DECIMAL(17,4)  DEFAULT 0" +
					",JETR_SLA_NONE_SUM DECIMAL(17,4)  DEFAULT 0" +
					",JETR_RECIEVED_TIMESTAMP DATETIME  DEFAULT GETDATE()" +
					",JETR_STALE_EXECUTIONS_SUM INTEGER " +
					",JETR_ACTIVE_EXECUTIONS_SUM INTEGER " +
					",JETR_COMPLETE_RESP_TIME_SUM DECIMAL(18,3) " +
					",JETR_LONGEST_RESPONSE_TIME_MAX DECIMAL(18,3) " +
					",JETR_COMP_DUR_IN_TIMESLICE_SUM DECIMAL(18,3) " +
					",JETR_ACTIVE_SLA_RED_SUM INTEGER " +
					",JETR_ACTIVE_SLA_YELLOW_SUM INTEGER " +
					",JETR_ACTIVE_SLA_GREEN_SUM INTEGER " +
					",JETR_ACTIVE_SLA_NONE_SUM INTEGER " +
					",JETR_COMPLETE_STALE_EXEC_SUM INTEGER " +
					",JETR_COMPLETE_ACTIVE_EXEC_SUM INTEGER " +
					",JETR_ACTIVE_EXEC_FOR_AVG INTEGER " +
					",JETR_ACTIVE_RESTIME_FOR_AVG DECIMAL(18,3)" +
					" )";
		}
	}

	/**
	 * Returns the live map, so entries a caller adds or removes change what later calls see.
	 */
	public HashMap<String, String> getSnapshotTables()
	{
		return m_snapshotMap;
	}
	
	public boolean hasSummary()
	{
		return true;
	}
	
    /**
     * Binds one input row to the staging insert by sending values[i] to placeholder i + 3. The 29
     * values fill placeholders 3 to 31, and placeholders 1 and 2 (received timestamp and group id)
     * are not set by this method. The array needs at least 29 elements, or an
     * ArrayIndexOutOfBoundsException is thrown part way through.
     */
    public void setParameters( PreparedStatement ps, String[] values ) throws Exception
    {
    // values[0] to values[11] are bound without a null check. A null or non-numeric entry among
    // the numeric ones makes its parse throw, and the exception leaves the method with the row
    // only partly bound.
    ps.setString( 3, values[ 0 ] );
    // The slice timestamp text is converted by PsDateFormat.parse before binding.
    ps.setTimestamp( 4, PsDateFormat.parse( values[ 1 ] ) );
    ps.setDouble( 5, Double.parseDouble( values[ 2 ] ) );
    ps.setInt( 6, Integer.parseInt( values[ 3 ] ) );
    // The root dimension id is a BIGINT in the staging table, so it is parsed as a long; text
    // beyond the long range throws NumberFormatException.
    ps.setLong( 7, Long.parseLong( values[ 4 ] ) );
    ps.setInt( 8, Integer.parseInt( values[ 5 ] ) );
    ps.setString( 9, values[ 6 ] );
    ps.setDouble( 10, Double.parseDouble( values[ 7 ] ) );
    ps.setInt( 11, Integer.parseInt( values[ 8 ] ) );
    ps.setInt( 12, Integer.parseInt( values[ 9 ] ) );
    // The URL dimension id is also a BIGINT and is parsed as a long, like the root id.
    ps.setLong( 13, Long.parseLong( values[ 10 ] ) );
    ps.setString( 14, values[ 11 ] );
    // From here on, each measure is optional: a null entry binds SQL NULL instead of being parsed.
    // The SLA sums at placeholders 15 to 18 use DOUBLE as the null type.
    if (values[ 12 ]!= null)
    	ps.setDouble( 15, Double.parseDouble( values[ 12 ] ) );
    else
    	ps.setNull(15,Types.DOUBLE);
    if (values[ 13 ]!= null)
    	ps.setDouble( 16, Double.parseDouble( values[ 13 ] ) );
    else
    	ps.setNull(16,Types.DOUBLE);
    if (values[ 14 ]!= null)
    	ps.setDouble( 17, Double.parseDouble( values[ 14 ] ) );
    else
    	ps.setNull(17,Types.DOUBLE);
    if (values[ 15 ]!= null)
    	ps.setDouble( 18, Double.parseDouble( values[ 15 ] ) );
    else
    	ps.setNull(18,Types.DOUBLE);
    // Count columns use setInt with NUMERIC as the null type. Text with a fractional part, such as
    // "2.0", makes Integer.parseInt throw NumberFormatException.
    if (values[ 16 ]!= null)
    	ps.setInt( 19, Integer.parseInt( values[ 16 ] ) );
    else
    	ps.setNull(19,Types.NUMERIC);
    if (values[ 17 ]!= null)
    	ps.setInt( 20, Integer.parseInt( values[ 17 ] ) );
    else
    	ps.setNull(20,Types.NUMERIC);
    // The response-time measures at 21 to 23 are decimals in the staging table and are bound as
    // doubles.
    if (values[ 18 ]!= null)
    	ps.setDouble( 21, Double.parseDouble( values[ 18 ] ) );
    else
    	ps.setNull(21,Types.DOUBLE);
    if (values[ 19 ]!= null)
    	ps.setDouble( 22, Double.parseDouble( values[ 19 ] ) );
    else
    	ps.setNull(22,Types.DOUBLE);
    if (values[ 20 ]!= null)
    	ps.setDouble( 23, Double.parseDouble( values[ 20 ] ) );
    else
    	ps.setNull(23,Types.DOUBLE);
    // Placeholders 24 to 30 are integer counts, with the same null handling as 19 and 20.
    if (values[ 21 ]!= null)
    	ps.setInt( 24, Integer.parseInt( values[ 21 ] ) );
    else
    	ps.setNull(24,Types.NUMERIC);
    if (values[ 22 ]!= null)
    	ps.setInt( 25, Integer.parseInt( values[ 22 ] ) );
    else
    	ps.setNull(25,Types.NUMERIC);
    if (values[ 23 ]!= null)
    	ps.setInt( 26, Integer.parseInt( values[ 23 ] ) );
    else
    	ps.setNull(26,Types.NUMERIC);
    if (values[ 24 ]!= null)
    	ps.setInt( 27, Integer.parseInt( values[ 24 ] ) );
    else
    	ps.setNull(27,Types.NUMERIC);
    if (values[ 25 ]!= null)
    	ps.setInt( 28, Integer.parseInt( values[ 25 ] ) );
    else
    	ps.setNull(28,Types.NUMERIC);
    if (values[ 26 ]!= null)
    	ps.setInt( 29, Integer.parseInt( values[ 26 ] ) );
    else
    	ps.setNull(29,Types.NUMERIC);
    if (values[ 27 ]!= null)
    	ps.setInt( 30, Integer.parseInt( values[ 27 ] ) );
    else
    	ps.setNull(30,Types.NUMERIC);
    // The last placeholder, the response time used for averaging, is bound as a double. Its index
    // 31 is the final question mark in the insert text.
    if (values[ 28 ]!= null)
    	ps.setDouble( 31, Double.parseDouble( values[ 28 ] ) );
    else
    	ps.setNull(31,Types.DOUBLE);
    }
}
