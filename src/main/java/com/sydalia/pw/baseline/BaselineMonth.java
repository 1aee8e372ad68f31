/*
 * Builds a month-based baseline. It first fills PS_PWMS_MONTHS_SUM with each monthly hour group's
 * total hours over the baseline period. It then inserts rows into the baseline table, one per
 * instance, hour group and weekday, aggregated from the monthly ("_M") statistics table. The
 * insert statements join PS_PWMS_MONTHS_SUM on the hour group and on PWMS_TABLE_NAME equal to the
 * monthly table name, so they only find rows that fillTempSumTable wrote under that same name. The
 * counter expressions divide by PWMS_SUM, which turns totals over the period into amounts per
 * daily hour group.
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
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import java.util.Properties;

import org.jdom.Element;

public class BaselineMonth extends Baseline
{

	public BaselineMonth(int alarmId, String threadGroup, JobGroup jobGroup,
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
		//Select from the monthly ("_M") variant of the statistics table
		selectTable = selectTable
				.substring(0, selectTable.lastIndexOf("_")) + "_M";

		// The two timestamp-range placeholders stay unbound in the text handed to
		// runInsertStatement. MONTH and YEAR of each statistics row must match a
		// PS_PWMG_MONTHLY_HOUR_GROUP row, so months with no hour-group entry drop out of the
		// aggregates.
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
				+ " ,PS_PWDG_DAILY_HOUR_GROUP, PS_PWMS_MONTHS_SUM , PS_PWMG_MONTHLY_HOUR_GROUP "
				+ " WHERE " + checkAdditionalWhere() + tablePrefix
				+ "_TIMESTAMP between ? and ? AND PWMS_HG_ID = PWDG_HG_ID AND "
				+ " PWMS_TABLE_NAME='" + selectTable + "' AND "
				+ tablePrefix + "_PWHG_ID = PWMS_HG_ID AND PWMG_HG_ID = PWDG_HG_ID AND "
				+ tablePrefix + "_PWHG_ID = PWMG_HG_ID AND {pss MONTH("
				+ tablePrefix + "_TIMESTAMP)} = PWMG_MONTH " + "AND {pss YEAR(" + tablePrefix + "_TIMESTAMP)} = PWMG_YEAR "
				+ " GROUP BY " + tablePrefix + "_PWII_INSTANCE_ID, PWDG_HG_ID,PWDG_WEEKDAY";

		m_logger.log(Level.FINE, "-1",
				"insert statement to preform: " + sqlText, null);
		runInsertStatement(sqlText);
	}

	protected void insertStatmentForIdentifier(List<String> identifiers)
			throws SQLException
	{
		String tablePrefix = m_statTable.getShortcut();
		String selectTable = m_statTable.getName();
		String identifiersSelect = getIdentifiersList(identifiers);
		String identifiersWhere = getIdentifiersWhereClause(identifiers);

		//Select from the monthly ("_M") variant of the statistics table
		selectTable = selectTable.substring(0, selectTable.lastIndexOf("_")) + "_M";

		// The query matches the per-instance one, plus the identifier columns in the insert list,
		// the select list and the GROUP BY, and the identifier condition after the final AND. The
		// instance column passes through eliminateEnvString in all three places.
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
				+ " ,PS_PWDG_DAILY_HOUR_GROUP, PS_PWMS_MONTHS_SUM , PS_PWMG_MONTHLY_HOUR_GROUP "
				+ " WHERE " + checkAdditionalWhere()
				+ tablePrefix + "_TIMESTAMP between ? and ? AND PWMS_HG_ID = PWDG_HG_ID AND "
				+ tablePrefix + "_PWHG_ID = PWMS_HG_ID AND PWMG_HG_ID = PWDG_HG_ID AND "
				+ " PWMS_TABLE_NAME='" + selectTable + "' AND "
				+ tablePrefix + "_PWHG_ID = PWMG_HG_ID AND {pss MONTH("
				+ tablePrefix + "_TIMESTAMP)} = PWMG_MONTH " + "AND {pss YEAR("
				+ tablePrefix + "_TIMESTAMP)} = PWMG_YEAR AND " + identifiersWhere
				+ " GROUP BY " + eliminateEnvString(tablePrefix + "_PWII_INSTANCE_ID,")
				+ " PWDG_HG_ID,PWDG_WEEKDAY ,"
				+ identifiersSelect;

		m_logger.log(Level.FINE, "-1",
				"insert statement to preform: " + sqlText, null);
		runInsertStatement(sqlText);
	}

	/**
	 * Emits one aggregate per statistics column, in column index order, chosen by the type
	 * recorded for that column. Columns of any other type add nothing, and a column with no type
	 * entry fails on the equals call.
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
					// Minute-count columns take the daily hour group's length in minutes, e.g. 8
					// hours gives 480.
					text+="AVG(PWDG_HOURS*60),";
				}else{			
					// A period total scaled to the daily hour group: with a SUM of 1000,
					// PWDG_HOURS 10 and PWMS_SUM of 500 period hours, the value is 1000 * 10 / 500
					// = 20.
					text+="SUM("+col.getName()+")* AVG(PWDG_HOURS)/ AVG(PWMS_SUM),";
				}
			}else if(colType.equals("MIN")||colType.equals("MAX")){
				text+=colType+"("+col.getName()+"),";
			}else if(colType.equals("CONTINUED")||colType.equals("NOT_ENDED")){
				text+="AVG("+col.getName()+"),";
			}else if(colType.equals("AVG")){
				// An hour-weighted mean over the period: months averaging 10 over 200 hours and 20
				// over 300 hours, with PWMS_SUM 500, give (2000 + 6000) / 500 = 16.
				text+="SUM("+col.getName()+"* PWMG_HOURS)/ AVG(PWMS_SUM),";
			}
			
		}
		// Drops the trailing comma; if no column produced an expression, text is empty and
		// substring throws StringIndexOutOfBoundsException.
		text = text.substring(0, text.length() - 1);
		return text;
	}
	
	/**
	 * Writes one PS_PWMS_MONTHS_SUM row per monthly hour group, holding its hours over the
	 * baseline period, under the monthly select table's name.
	 */
	private void fillTempSumTable()throws SQLException{
		Statement stmt = null ;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			stmt = m_con.createStatement();
			pstmt = m_con.prepareStatement("INSERT INTO PS_PWMS_MONTHS_SUM (PWMS_TABLE_NAME,PWMS_HG_ID,PWMS_SUM) VALUES (?,?,?)");			
			rset = stmt.executeQuery("SELECT DISTINCT PWMG_HG_ID FROM PS_PWMG_MONTHLY_HOUR_GROUP");
			// Rows are keyed by the monthly table name, which the insert statements compare
			// against PWMS_TABLE_NAME.
			String tableName=getSelectTable();
			while(rset.next()){			
				int hgId= rset.getInt(1);
				int hours = getPeriodHoursSum(hgId);
				pstmt.setString(1,tableName);
				pstmt.setInt(2,hgId);
				pstmt.setInt(3,hours);
				pstmt.execute();
			}
			// One commit covers every inserted row; any SQLException rolls them all back and is
			// rethrown.
			m_con.commit();
		}catch (SQLException sqle)
		{
			m_logger.log(Level.FINE, "-1", "Fail to execute INSERT, UPDATE or DELETE statement. Rollback. "+sqle.getMessage(), null);
			m_con.rollback();
			throw sqle;
		}finally{
			if (stmt != null )stmt.close();
			if (pstmt!=null)pstmt.close();
		}		
	}
	
	/**
	 * Adds PWMG_HOURS for one hour group across every month from the start timestamp's month to
	 * the end timestamp's month, using one query per calendar year. Returns 0 when the year/month
	 * query yields no row.
	 */
	private int getPeriodHoursSum(int hgId)throws SQLException{
		int sumHours=0;
		PreparedStatement pstmt =null;
		Statement stmt = null;
		ResultSet rset =null;
		ResultSet rset2 = null;
		try{
		
		//prepare statement that brings start&end year&month
		pstmt = m_con.prepareStatement("SELECT {pss year(?)} startYear, {pss month(?)} startMonth,{pss year(?)} endYear, {pss month(?)} endMonth FROM PW_PWGI_GENERAL_INFORMATION");
		// The database extracts year and month from the bound timestamps; the query only evaluates
		// these four expressions, and only its first row is read.
		Timestamp t = getStartTimestamp();
		DBUtilities.setPwNotNullableTimestamp(pstmt, 1, t);
		DBUtilities.setPwNotNullableTimestamp(pstmt, 2, t);
		t = getEndTimestamp();
		DBUtilities.setPwNotNullableTimestamp(pstmt, 3, t);
		DBUtilities.setPwNotNullableTimestamp(pstmt, 4, t);
		rset=pstmt.executeQuery();
		if(rset.next()){
			int startYear = rset.getInt(1);
			int startMonth = rset.getInt(2);
			int endYear = rset.getInt(3);
			int endMonth = rset.getInt(4);
			stmt = m_con.createStatement();
			String sqlText = null;
			// Example: a start in month 11 of year Y and an end in month 2 of year Y+2. Year Y
			// covers months 11-12, Y+1 covers 1-12 and Y+2 covers 1-2. A single-year period covers
			// only the start month through the end month.
			for(int i=startYear;i<=endYear;i++){
				if(i==endYear){
					if(startYear==endYear){
						sqlText = "SELECT SUM(PWMG_HOURS) FROM PS_PWMG_MONTHLY_HOUR_GROUP WHERE PWMG_YEAR = "+i+" AND PWMG_MONTH BETWEEN "+startMonth+" AND "+endMonth+" AND PWMG_HG_ID= "+hgId;
					}else{
						sqlText = "SELECT SUM(PWMG_HOURS) FROM PS_PWMG_MONTHLY_HOUR_GROUP WHERE PWMG_YEAR = "+i+" AND PWMG_MONTH BETWEEN 1 AND "+endMonth+" AND PWMG_HG_ID= "+hgId;
					}
				}else{
					//only the first year starts at the start month; later years cover the whole year
					int fromMonth = (i == startYear) ? startMonth : 1;
					sqlText="SELECT SUM(PWMG_HOURS) FROM PS_PWMG_MONTHLY_HOUR_GROUP WHERE PWMG_YEAR = "+i+" AND PWMG_MONTH BETWEEN "+fromMonth+" AND "+12+" AND PWMG_HG_ID= "+hgId;
				}
				
				rset2 = stmt.executeQuery(sqlText);
				
				if(rset2.next()){
					// getInt reads a NULL SUM, where no months match, as 0.
					sumHours+=rset2.getInt(1);
				}
				rset2.close();
			}		
		}
		return sumHours;
		}finally{
			if (pstmt!=null)pstmt.close();
			if (stmt!=null)stmt.close();
		}
 	}
	/**
	 * Cuts the name after its last underscore and appends _M; a name without an underscore makes
	 * substring throw.
	 */
	protected String getSelectTable() {
		String selectTable = m_statTable.getName();
		return selectTable.substring(0, selectTable.lastIndexOf("_")) + "_M";
	}
	/**
	 * Rebuilds the month-sum rows that the insert statements join against.
	 */
	protected void insertIntoTempTable() throws SQLException
	{
		fillTempSumTable();
	}
}
