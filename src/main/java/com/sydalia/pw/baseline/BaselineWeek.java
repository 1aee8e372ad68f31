/*
 * Builds a week-based baseline from the weekly ("_W") statistics table. insertIntoTempTable first
 * counts the distinct weekly timestamps in the baseline period into m_time. The insert statements
 * then aggregate rows into the baseline table, one per instance, hour group and weekday.
 * buildCountersSelect writes m_time into the SUM expressions as a literal, so the count must be
 * set before either insert statement is built; otherwise whatever m_time held before is used.
 * Hour-group lengths come from joining PS_PWDG_DAILY_HOUR_GROUP and PS_PWWG_WEEKLY_HOUR_GROUP on
 * the hour group id.
 */
package com.sydalia.pw.baseline;

import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.ddml.columns.Column;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.util.logger.Level;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import org.jdom.Element;

public class BaselineWeek extends Baseline
{
	public BaselineWeek(int alarmId, String threadGroup, JobGroup jobGroup,
			int baselineId, int time, String timeUnits,
			StatisticsTable statTable, Element definition, JobHistory jh)
	{
		super(alarmId, threadGroup, jobGroup, baselineId, time, timeUnits,
				statTable, definition, jh);
	}

	protected void insertStatmentForInstance() throws SQLException
	{
		String tablePrefix = m_statTable.getShortcut();
		String selectTable = m_statTable.getName();
		//Select from the weekly ("_W") variant of the statistics table
		selectTable = selectTable
				.substring(0, selectTable.lastIndexOf("_")) + "_W";

		// Unlike the monthly variant, no month or year filter applies; rows reach the weekly hour
		// group only through the hour group id.
		String sqlText = "INSERT INTO " + m_statTable.getBaselineTable().getName()
				+ " (" + tablePrefix + "_PWHG_ID,"
				+ tablePrefix + "_PWBL_BASELINE_ID,"
				+ tablePrefix + "_DAY,"
				+ tablePrefix + "_DAY_TYPE,"
				+ tablePrefix + "_PWII_INSTANCE_ID,"
				+ buildCountersList() + ")"
				+ " SELECT PWDG_HG_ID,"
				+ m_baselineId + ",PWDG_WEEKDAY ,"
				+ getDayType() + "," + tablePrefix + "_PWII_INSTANCE_ID,"
				+ buildCountersSelect() + " FROM " + selectTable
				+ " ,PS_PWDG_DAILY_HOUR_GROUP, PS_PWWG_WEEKLY_HOUR_GROUP "
				+ " WHERE " + checkAdditionalWhere() + tablePrefix
				+ "_TIMESTAMP between ? and ? AND PWWG_HG_ID = PWDG_HG_ID AND "
				+ tablePrefix + "_PWHG_ID = PWWG_HG_ID" 
				+ " GROUP BY " + tablePrefix + "_PWII_INSTANCE_ID, PWDG_HG_ID,PWDG_WEEKDAY";
			
			m_logger.log(Level.FINE, "-1",
					"insert statement to preform: " + sqlText, null);
			runInsertStatement(sqlText);
	}

	/**
	 * Emits one aggregate per column, in column index order, chosen by its recorded type. Other
	 * types add nothing, and a column with no type entry fails on equals.
	 */
	protected String buildCountersSelect()
	{
		Properties types = m_statTable.getColumnsType();
		Column col = null;
		String colType = null;
		String text = new String();
		int numOfColumns = m_statTable.getColumnsNumber();
		for (int i = 0; i < numOfColumns; i++) {
			col = m_statTable.getColumn(i);
			colType = types.getProperty(col.getName());
			if(colType.equals("SUM")){
				if(col.getName().endsWith("MINUTES_COUNT_SUM")){
					text+="AVG(PWDG_HOURS*60),";
				}else{			
					// A weekly total scaled to the daily hour group and averaged per week: four
					// weekly rows of 100, with PWDG_HOURS 8, PWWG_HOURS 40 and m_time 4, give 4 *
					// (100 * 8 / 160) = 20.
					text+="SUM("+col.getName()+"* PWDG_HOURS/ (PWWG_HOURS *"+m_time+")),";
				}
			}else if(colType.equals("CONTINUED")||colType.equals("NOT_ENDED")){
				text+="AVG("+col.getName()+"),";
			}else if(colType.equals("MIN")||colType.equals("MAX")||colType.equals("AVG")){
				// AVG columns get a plain unweighted average here, not the hour-weighted form used
				// by the monthly baseline.
				text+=colType+"("+col.getName()+"),";
			}
			
		}
		// Strips the trailing comma; an empty text makes substring throw.
		text = text.substring(0, text.length() - 1);
		return text;
	}
	protected String getSelectTable() {
		String selectTable = m_statTable.getName();
		return selectTable.substring(0, selectTable.lastIndexOf("_")) + "_W";
	}
	protected void insertIntoTempTable() throws SQLException
	{
		String tablePrefix = m_statTable.getShortcut();
		String selectTable = m_statTable.getName();
		//Select from the weekly ("_W") variant of the statistics table
		selectTable = selectTable.substring(0, selectTable.lastIndexOf("_")) + "_W";
		PreparedStatement pstmt = null;
		try{
			// Counts the distinct weekly timestamps in the period, i.e. how many weeks hold data;
			// this count becomes the divisor in the SUM expressions.
			pstmt = m_con.prepareStatement("SELECT COUNT(DISTINCT " + tablePrefix + "_TIMESTAMP) FROM " + selectTable
	            + " where " + tablePrefix + "_TIMESTAMP between ? and ?");				
			DBUtilities.setPwNotNullableTimestamp(pstmt, 1, getStartTimestamp());
			DBUtilities.setPwNotNullableTimestamp(pstmt, 2, getEndTimestamp());
			ResultSet rset = pstmt.executeQuery();
			if(rset.next()){
				m_time=rset.getInt(1);
				// A count of zero, a missing row or a failed query all leave m_time at 1, so the
				// SUM expressions never divide by zero.
				if (m_time==0) m_time=1;			
			}else{
				m_time=1;
			}
			pstmt.close();
		}catch (SQLException sqle)
		{
			this.m_time=1;
			if (pstmt!= null)pstmt.close();
			throw sqle;
		}		
	}
	/**
	 * The query matches insertStatmentForInstance, plus the identifier columns in the insert list,
	 * the select list and the GROUP BY, and the identifier condition after the final AND.
	 */
	protected void insertStatmentForIdentifier(List<String> identifiers)
		throws SQLException
	{
		String tablePrefix = m_statTable.getShortcut();
		String selectTable = m_statTable.getName();
		String identifiersSelect = getIdentifiersList(identifiers);
		String identifiersWhere = getIdentifiersWhereClause(identifiers);
		//Select from the weekly ("_W") variant of the statistics table
		selectTable = selectTable.substring(0, selectTable.lastIndexOf("_")) + "_W";

	String sqlText = "INSERT INTO "
			+ m_statTable.getBaselineTable().getName() + " ("
			+ tablePrefix + "_PWHG_ID,"
			+ tablePrefix + "_PWBL_BASELINE_ID,"
			+ tablePrefix + "_DAY,"
			+ tablePrefix + "_DAY_TYPE,"
    		+ eliminateEnvString(tablePrefix + "_PWII_INSTANCE_ID,")
			+ identifiersSelect + ", "
			+ buildCountersList() + ")"
			+ " SELECT PWDG_HG_ID,"
			+ m_baselineId + ",PWDG_WEEKDAY ,"
			+ getDayType() + ","
    		+ eliminateEnvString(tablePrefix + "_PWII_INSTANCE_ID,")
			+ identifiersSelect + ", "
			+ buildCountersSelect() + " FROM " + selectTable
			+ " ,PS_PWDG_DAILY_HOUR_GROUP, PS_PWWG_WEEKLY_HOUR_GROUP "
			+ " WHERE " + checkAdditionalWhere()
			+ tablePrefix + "_TIMESTAMP between ? and ? AND PWWG_HG_ID = PWDG_HG_ID AND "
			+ tablePrefix + "_PWHG_ID = PWWG_HG_ID AND " + identifiersWhere
    		+ " GROUP BY " + eliminateEnvString(tablePrefix + "_PWII_INSTANCE_ID,")
    		+" PWDG_HG_ID,PWDG_WEEKDAY,"
			+ identifiersSelect;

	m_logger.log(Level.FINE, "-1",
				"insert statement to preform: " + sqlText, null);
	runInsertStatement(sqlText);
	}
}
