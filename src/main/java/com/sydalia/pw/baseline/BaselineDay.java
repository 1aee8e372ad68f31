/*
 * Fills a baseline table from the daily statistics table with one INSERT ... SELECT that averages
 * each counter per instance, hour group and weekday, and optionally per identifier columns as
 * well. Before that, fillTempNumTable writes to PS_PWND_NUM_DAYS how many times each weekday
 * occurs in the baseline time range. The SELECT joins that table by table name and weekday, so SUM
 * counters become per-day averages. getWeekday and getWeekdayClause supply the database-specific
 * weekday expression used in the select list, the GROUP BY and the join conditions.
 */
package com.sydalia.pw.baseline;

import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.ddml.columns.Column;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.pw.DBType;
import com.sydalia.shared.pw.HourGroupsManager;
import com.sydalia.shared.util.logger.Level;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import org.jdom.Element;

public class BaselineDay extends Baseline
{
    //Constructors
    public BaselineDay(
        int _alarmId,
        String _threadGroup,
        JobGroup _jobGroup,
        int _baselineId,
        int _time,
        String _timeUnits,
        StatisticsTable _statTable,
        Element _definition,
        JobHistory _jh)
    {
        super(
            _alarmId,
            _threadGroup,
            _jobGroup,
            _baselineId,
            _time,
            _timeUnits,
            _statTable,
            _definition,
            _jh);
    }


    /**
     * Source rows in the timestamp range are joined to their hour group (PWDG_HG_ID), the matching
     * weekday in PS_PWDG_DAILY_HOUR_GROUP and that weekday's day count. They are then grouped by
     * instance, hour group and weekday, giving one output row per group. The two ? placeholders
     * for the range stay in the text handed to runInsertStatement.
     */
    protected void insertStatmentForInstance() throws SQLException
    {
        String tablePrefix = m_statTable.getShortcut();
        String selectTable = m_statTable.getName();
        String baselineTable = m_statTable.getBaselineTable().getName();
        //strip off the Indicator (H,D,W or M) from the name and add the 'D' for day.
        selectTable = selectTable.substring(0, selectTable.lastIndexOf("_")) + "_D";

        // build insert statment
        String sqlText = "INSERT INTO " +
            m_statTable.getBaselineTable().getName() +
            " (" + tablePrefix + "_PWHG_ID," +
            tablePrefix + "_PWBL_BASELINE_ID," +
            tablePrefix + "_DAY," +
            tablePrefix + "_DAY_TYPE," +
            tablePrefix + "_PWII_INSTANCE_ID," +
            buildCountersList() +
            ")" +
            " SELECT " +
            tablePrefix + "_PWHG_ID," +
            m_baselineId +
            "," +
            getWeekday(tablePrefix) +
            " WEEKDAY," +
            getDayType() +
            "," +
            tablePrefix + "_PWII_INSTANCE_ID," +
            buildCountersSelect() +
            " FROM " + selectTable + " ,PS_PWDG_DAILY_HOUR_GROUP,PS_PWND_NUM_DAYS " +
            " WHERE " +
            checkAdditionalWhere() +
            tablePrefix +
            "_TIMESTAMP  between ? and ? and " +
            getWeekdayClause(tablePrefix) +
            " " + tablePrefix +
            "_PWHG_ID = PWDG_HG_ID AND PWND_TABLE_NAME='" +
            baselineTable + "' " +
            " GROUP BY " +
            tablePrefix +
            "_PWII_INSTANCE_ID, " +
            tablePrefix +
            "_PWHG_ID, " +
            getWeekday(tablePrefix);
        m_logger.log(
            Level.FINE,
            "-1",
            "insert statement to preform: " + sqlText,
            null);

        // run insert statment
        runInsertStatement(sqlText);
    }

    /**
     * Builds the same insert as insertStatmentForInstance, with the identifier columns added to
     * both column lists and to the GROUP BY, so rows are also split per identifier value. The
     * weekday clause ends with AND, so getIdentifiersWhereClause must return a condition that
     * completes it.
     */
    protected void insertStatmentForIdentifier(List<String> identifiers)
        throws SQLException
    {
        String tablePrefix = m_statTable.getShortcut();
        String selectTable = m_statTable.getName();
        String identifiersSelect = getIdentifiersList(identifiers);
        String identifiersWhere = getIdentifiersWhereClause(identifiers);

        //strip off the Indicator (H,D,W or M) from the name and add the 'D' for day.
        selectTable =
            selectTable.substring(0, selectTable.lastIndexOf("_")) + "_D";
          // Also used as the PWND_TABLE_NAME filter, matching the rows fillTempNumTable wrote for
          // this table.
          String baselineTable = m_statTable.getBaselineTable().getName();

         // build insert statment
        String sqlText = "INSERT INTO "+
            baselineTable + " ("+
            tablePrefix + "_PWHG_ID," +
            tablePrefix + "_PWBL_BASELINE_ID," +
            tablePrefix + "_DAY,"+
            tablePrefix + "_DAY_TYPE," +
            eliminateEnvString(tablePrefix + "_PWII_INSTANCE_ID,") +
            identifiersSelect + ", "+
            buildCountersList()+")"+
            " SELECT "+
            tablePrefix + "_PWHG_ID," +
            m_baselineId + "," +
            getWeekday(tablePrefix) + "WEEKDAY," +
            getDayType() + "," +
            eliminateEnvString(tablePrefix + "_PWII_INSTANCE_ID,") +
            identifiersSelect + ", "+
            buildCountersSelect() +
            " FROM " + selectTable + " ,PS_PWDG_DAILY_HOUR_GROUP,PS_PWND_NUM_DAYS " +
            " WHERE " +
            checkAdditionalWhere() +
            tablePrefix + "_TIMESTAMP between ? and ? and " +
            tablePrefix + "_PWHG_ID = PWDG_HG_ID AND PWND_TABLE_NAME='" +
            baselineTable + "' AND " +
            getWeekdayClause(tablePrefix) +
            identifiersWhere +
            " GROUP BY " +
            eliminateEnvString(tablePrefix + "_PWII_INSTANCE_ID, ") +
            tablePrefix + "_PWHG_ID, " +
            getWeekday(tablePrefix) +"," +
            identifiersSelect;
        m_logger.log(
            Level.FINE,
            "-1",
            "insert statement to preform: "+sqlText,
            null);
        // run insert statment
        runInsertStatement(sqlText);
}


    /**
     * Maps the timestamp to a weekday from 1 (Monday) to 7 (Sunday), assuming the database numbers
     * Sunday as 1, as the session settings in BaselineHandler.runBaseline arrange for Oracle and
     * SQL Server. Example: Sunday gives 1, and MOD(1+5,7)+1 = 7; Monday gives 2, and MOD(2+5,7)+1
     * = 1. Any other DBType yields null.
     */
    protected String getWeekday(String tablePrefix)
    {
        if (DBType.getPWDBType().equalsIgnoreCase("oracle"))
        {    return
               " MOD(TO_NUMBER(TO_CHAR(" +
               tablePrefix +
               "_TIMESTAMP,'D'))+5,7)+1 ";
        }
        else if (DBType.getPWDBType().equalsIgnoreCase("mssql"))
        { return
                " ((datepart(dw," +
                tablePrefix +
                "_TIMESTAMP)+5)%7)+1 ";
        }
        else if (DBType.getPWDBType().equalsIgnoreCase("hsql"))
        { // the SQL Server mapping; HSQLDB has MOD for the % operator
          return
                " MOD(datepart(dw," +
                tablePrefix +
                "_TIMESTAMP)+5,7)+1 ";
        }

        return null;
    }

    /**
     * Joins each row to the hour group rows and to the PS_PWND_NUM_DAYS row of its own weekday,
     * using the getWeekday expression twice. The text ends with AND, so the caller must follow it
     * with another condition.
     */
    protected String getWeekdayClause(String tablePrefix)
    {
        if (DBType.getPWDBType().equalsIgnoreCase("oracle"))
        {
            return
                " MOD(TO_NUMBER(TO_CHAR(" + tablePrefix +
                "_TIMESTAMP,'D'))+5,7)+1 = PWDG_WEEKDAY AND " +
                    "PWND_DAY = "+
                    "MOD(TO_NUMBER(TO_CHAR("+tablePrefix+
                    "_TIMESTAMP,'D'))+5,7)+1 AND ";
        }
        else if (DBType.getPWDBType().equalsIgnoreCase("mssql"))
        {
            return
                " ((datepart(dw," + tablePrefix +
                "_TIMESTAMP)+5)%7)+1 = PWDG_WEEKDAY AND " +
                    "PWND_DAY = "+
                    "((datepart(dw,"+tablePrefix+
                    "_TIMESTAMP)+5)%7)+1 AND ";
        }
        else if (DBType.getPWDBType().equalsIgnoreCase("hsql"))
        {
            return
                " MOD(datepart(dw," + tablePrefix +
                "_TIMESTAMP)+5,7)+1 = PWDG_WEEKDAY AND " +
                    "PWND_DAY = "+
                    "MOD(datepart(dw,"+tablePrefix+
                    "_TIMESTAMP)+5,7)+1 AND ";
        }
        return null;
    }

    /**
     * Builds one aggregate per counter column, in column index order, chosen by the column's type
     * from getColumnsType; types matching no branch add nothing. SUM counters are divided by
     * AVG(PWND_NUM_OF_DAYS), which equals that weekday's day count because every row of a group
     * carries the same value: a SUM of 300 over 3 Mondays becomes 100.
     */
    protected String buildCountersSelect()
    {
          Properties types = m_statTable.getColumnsType();
        Column col = null;
        String colType = null;
        String text = new String();
        int numOfColumns = m_statTable.getColumnsNumber();
        for (int i = 0; i < numOfColumns; i++)
        {
            col = m_statTable.getColumn(i);
            String colName = col.getName();
            colType = types.getProperty(colName);
            if (colType.equals("SUM"))
            {
                if (colName.endsWith("MINUTES_COUNT_SUM"))
                {
                    // Minute-count columns ignore the data and take the hour group's length in
                    // minutes, e.g. PWDG_HOURS 8 gives 480.
                    text += "AVG(PWDG_HOURS*60),";
                }
                else if (colName.endsWith("SECONDS_COUNT_SUM"))
                {
                    // Each row is capped at 86400 seconds, one day, before summing.
                    text += "SUM(CASE WHEN "+ colName+" > 86400 THEN 86400 ELSE "+colName+" END)"+"/AVG(PWND_NUM_OF_DAYS),";
                }
                else
                {
                    text += "SUM(" + colName + ")/AVG(PWND_NUM_OF_DAYS),";
                }
            }
            else if (
                colType.equals("CONTINUED") || colType.equals("NOT_ENDED"))
            {
                text += "AVG(" + colName + "),";
            }
            else if (
                colType.equals("MIN")
                    || colType.equals("MAX")
                    || colType.equals("AVG"))
            {
                text += colType + "(" + colName + "),";
            }
        }
        // Drops the trailing comma; with no aggregates the text is empty and substring(0, -1)
        // throws StringIndexOutOfBoundsException.
        text = text.substring(0, text.length() - 1);
        return text;
    }


    //fill the temporary table.


    private void fillTempNumTable() throws SQLException
    {
              // Counts each weekday between the start and end timestamps, both ends included, and
              // writes one PS_PWND_NUM_DAYS row per weekday with a nonzero count, keyed by the
              // baseline table name. All rows commit together; an SQLException is logged, rolled
              // back and rethrown.
              PreparedStatement pstmt=null;
              try
              {
                  int[] days=new int[7];
                  pstmt = m_con.prepareStatement("INSERT INTO PS_PWND_NUM_DAYS (PWND_TABLE_NAME,PWND_DAY,PWND_NUM_OF_DAYS) VALUES (?,?,?)");

                  Timestamp startTime =getStartTimestamp();
                  Timestamp endTime = getEndTimestamp();
                  TimeZone tz = Calendar.getInstance().getTimeZone();
                  int offset;
                  // Stepping a day at a time from a Monday to the next Monday at the same time of
                  // day, the loop runs 8 times, so that weekday counts 2 and the other six count
                  // 1.
                  while (startTime.before(endTime)|| startTime.equals(endTime)){
                      // The zone's raw offset, plus one hour when the instant falls in daylight
                      // time, is added before the weekday is taken.
                      offset = tz.getRawOffset();
                      if (tz.inDaylightTime(startTime)){
                          // one hour in milliseconds
                          offset += 3600000;
                      }
                      int dayOfWeek = HourGroupsManager.getDayOfWeek(startTime.getTime()+offset);
                      // getDayOfWeek must return 1 to 7, since its value minus one indexes the
                      // seven-slot array.
                      days[dayOfWeek-1] =days[dayOfWeek-1]+1;
                      startTime =  DateUtil.addOneDay(startTime);
                  }

                  String tableName = m_statTable.getBaselineTable().getName();
                  // i + 1 becomes PWND_DAY, which getWeekdayClause compares with the SQL weekday
                  // expression, so both numberings must agree.
                  for (int i=0;i<days.length;i++){
                      if (days[i]!=0){
                          pstmt.setString(1,tableName);
					      pstmt.setInt(2,i+1);
					      pstmt.setInt(3,days[i]);
                        pstmt.execute();
                      }
                  }
            //In case that all good..
            m_con.commit();
          }
          catch (SQLException sqle)
          {
              m_logger.log(Level.FINE, "-1","Fail to execute INSERT, UPDATE or DELETE statement. Rollback. "+sqle.getMessage(),null);
              m_con.rollback();
              throw sqle;
          }
          finally
          {
          if (pstmt != null)
			{
				pstmt.close();
			}
          }
    }

    /**
     * Uses the same derivation as the insert builders: the name up to its last underscore plus _D,
     * e.g. PS_X_STAT_H becomes PS_X_STAT_D. A name without an underscore makes substring throw.
     */
    protected String getSelectTable()
    {

        String selectTable = m_statTable.getName();
	    return selectTable.substring(0, selectTable.lastIndexOf("_")) + "_D";
    }

    /**
     * The inserts join PS_PWND_NUM_DAYS on table name and weekday, so these counts have to exist
     * for any baseline row to be produced.
     */
    protected void insertIntoTempTable() throws SQLException
    {
        fillTempNumTable();
    }

}
