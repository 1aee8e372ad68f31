package com.sydalia.fs.reports.db;

import com.sydalia.fs.loc.DictionaryManager;
import com.sydalia.fs.loc.MultiLevelDictionary;
import com.sydalia.fs.reports.formats.PctNumberFormat;
import com.sydalia.fs.shared.Parameter;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * A base class for all reports.
 */
public abstract class Reporter {
	public static final String reportPeriodParam = "reportPeriod";
	public static final String lastNParam = "lastN";
	public static final String lastNTypeParam = "lastNType";
	public static final String daysType = "Days";
	public static final String weeksType = "Weeks";
	public static final String monthsType = "Months";
	public static final String repTableNameParam = "table_name";
	public static final String summaryLevelParam = "summary_level";
	public static final String trueValue = "T";
	public static final String falseValue = "F";
	protected static final PctNumberFormat pctFormat = new PctNumberFormat("0.##");
	protected static final DecimalFormat counterFormat = new DecimalFormat("0.##");
	
	protected static final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	protected int ctxId;
	protected int repId;

	protected Map<String, Object> reportParameters = null;
	protected Connection m_connection = null;
	protected boolean m_isEmpty = true;
	
	protected ArrayList<Object> resultArray = new ArrayList<Object>();
	protected ArrayList<String> summarySentencesArray = new ArrayList<String>();
	protected boolean isStoreToDB = true; //This var is true when storing the data in DB is requested
	
	protected String repTableName = null;
	protected Timestamp startDate = null;
	public static final String startDateParam = "startDate";
	protected Timestamp endDate = null;
	public static final String endDateParam = "endDate";
	protected String m_summaryLevel = null;
	
	protected MultiLevelDictionary repDict = null;
	
	private Timestamp currentTime = null;

    /**
     * The connection must be a ConnectionTimestamp, or this cast throws ClassCastException;
     * parameters must be a mutable, non-null map because the constructor writes the evaluated
     * dates back into it.
     */
    public Reporter(Integer contextId, Integer reportId, Connection conn, Map<String, Object> parameters) throws SQLException {
		ctxId = contextId;
		repId = reportId;
		m_connection = conn;
		((ConnectionTimestamp) m_connection).setActivatePres(true);

		reportParameters = parameters;

    	repDict = new MultiLevelDictionary();
    	repDict.setDict(getParameterValue("language"), 
    					DictionaryManager.getTheDictionary());

    	// A missing summary level defaults to daily ("D"); evaluateTimeInterval relies on
    	// m_summaryLevel being non-null.
    	String summaryLvl = getParameterValue(Reporter.summaryLevelParam);
		if (summaryLvl == null)
			m_summaryLevel = "D";
		else
			m_summaryLevel = summaryLvl;
		// currentTime must be set before evaluateTimeInterval, which uses it as the anchor for
		// every last-N interval.
		long currentTimeMillis = I3Time.getTime();
		currentTime = new Timestamp(currentTimeMillis);
		// Both timestamps are created here and filled in place by evaluateTimeInterval, so the
		// same objects end up in reportParameters.
		startDate = new Timestamp(0);
		endDate = new Timestamp(0);

		evaluateTimeInterval(Reporter.reportPeriodParam, Reporter.lastNParam, 
				Reporter.lastNTypeParam, startDate, endDate);
		reportParameters.put(Reporter.startDateParam, startDate);
		reportParameters.put(Reporter.endDateParam, endDate);
		
		repTableName = getParameterValue(Reporter.repTableNameParam);
		// Without a table name, nothing is stored to the database.
		if (repTableName == null) {
			isStoreToDB = false;
		}
	}

	/**
	 * This is the main report function. A class that extends Reporter should implement it.
	 */
    public abstract void executeReport(String language) throws SQLException;


	/**
	 * Gets an indication whether the report is empty or not.
	 * @return An indication whether the report is empty or not.
	 */
	public boolean isEmpty() {
		return m_isEmpty;
	}
	
	/**
	 * Sets an indication whether the report is empty or not.
	 * @param isEmpty An indication whether the report is empty or not.
	 */
	public void setIsEmpty(boolean isEmpty) {
		m_isEmpty = isEmpty;
	}
	
	/**
	 * Sets the summary level of the report.
	 * @param summaryLevel The summary level of the report.
	 */
	public void setSummaryLevel(String summaryLevel) {
		m_summaryLevel = summaryLevel;
	}
	
	/**
	 * Gets the report results. 
	 * @return The report results.
	 */
	public ArrayList<Object> getReportResults() {
		return resultArray;
	}
	
	/**
	 * Gets the summary sentences of the report.
	 * @return The summary sentences of the report.
	 */
	public ArrayList<String> getSummarySentences() {
		return summarySentencesArray;
	}
	
	/**
	 * Updates the FSRS_IS_EMPTY column in the PS_FSRS_REPORT_SCHEDULING DB table.
	 * @throws SQLException in case of error.
	 */
	protected void afterReportDataRetrieval() throws SQLException {
		// The flag is only ever set to 'F' here; an empty report leaves the scheduling row
		// unchanged.
		if (!m_isEmpty) {
	    	//Update the FSRS_IS_EMPTY flag of the scheduling info record.
			String sql =  "UPDATE PS_FSRS_REPORT_SCHEDULING " +
						  "SET FSRS_IS_EMPTY = 'F' " +
						  "WHERE FSRS_FSRP_ID = ? AND FSRS_CTX_ID = ?";
			PreparedStatement stmt = null;
			try {
				stmt = m_connection.prepareStatement(sql);
				stmt.setInt(1, repId);
				stmt.setInt(2, ctxId);
				stmt.executeUpdate();
			}
			finally {
				if (stmt != null)
					stmt.close();
			}
		}
		// Resets the guard so the next run's clearSummaryResults deletes old summary rows again.
		cleared = false;
	}
	
	/**
	 * Gets the specified report parameter.
	 * @param parameterName parameter name
	 * @return report parameter
	 */
	public String getParameterValue(String parameterName) {
		// Returns null for a missing key and for values that are neither String nor Parameter.
		if (reportParameters.containsKey(parameterName) == false)
			return null;
		Object param = reportParameters.get(parameterName);
		if (param instanceof String)
			return (String)param;
		if (param instanceof Parameter)
			return ((Parameter)param).getRealValue();
		return null;
	}
	
	/**
	 * Gets the specified report parameter as an object.
	 * @param parameterName parameter name
	 * @return report parameter
	 */
	public Object getParameterObjectValue(String parameterName) {
		return reportParameters.get(parameterName);
	}
	
	/**
	 * Fills out start and end timestamps.
	 * @param periodParamName The name of the parameter that contains predefined periods.
	 * @param lastNParamName The name of the parameter that specifies last N time units.
	 * @param lastNTypeParamName The name of the parameter that contains N time units.
	 * @param start Timestamp - Start timestamp.
	 * @param end Timestamp - End timestamp.
	 */
	public void evaluateTimeInterval(String periodParamName, 
											String lastNParamName, String lastNTypeParamName, 
											Timestamp start, Timestamp end) {
		// Any failure in the explicit-period branch, including a null period or an unparsable
		// date, silently falls through to the last-N calculation.
		try {
			String period = getParameterValue(periodParamName);
			int separator = period.indexOf(',');
			if (separator != -1) {
				//Specific period given as "start,end".
				Calendar c = Calendar.getInstance();
				c.setTime(PsDateFormat.parse(period.substring(0, separator)));
				c.set(Calendar.MILLISECOND, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MINUTE, 0);
				// The start of an explicit period is midnight of its first day; the end below is
				// 23:59:59 of its last day, so "2024-01-01,2024-01-03" covers three whole days.
				c.set(Calendar.HOUR_OF_DAY, 0);
				start.setTime(c.getTime().getTime());
				c.setTime(PsDateFormat.parse(period.substring(separator + 1)));
				c.set(Calendar.MILLISECOND, 0);
				c.set(Calendar.MINUTE, c.getMaximum(Calendar.MINUTE));
				c.set(Calendar.SECOND, c.getMaximum(Calendar.SECOND));
				c.set(Calendar.HOUR_OF_DAY, c.getMaximum(Calendar.HOUR_OF_DAY));
				end.setTime(c.getTime().getTime());
				ForesightLogger.log(ForesightLogger.DEBUG, "-1", "summaryLevel: " + m_summaryLevel + " start " + start + " end " + end);
				return;
			}
		} catch (Exception ex) {
			//Fall back to the last-N interval below.
		}
		// Anchors at the current hour with minutes and seconds at their maximum, e.g. 14:20
		// becomes 14:59:59.
		Calendar today = Calendar.getInstance();
		today.setFirstDayOfWeek(Calendar.MONDAY);
		today.setTime(currentTime);
		today.set(Calendar.MILLISECOND, 0);
		today.set(Calendar.MINUTE, today.getMaximum(Calendar.MINUTE));
		today.set(Calendar.SECOND, today.getMaximum(Calendar.SECOND));
		
		// lastN and lastNType must both be present here, otherwise this throws; months count as 30
		// days and, at weekly level, as 4 weeks.
		int lastN = Integer.parseInt(getParameterValue(lastNParamName));
		int fieldType = 0;
		String lastNType = getParameterValue(lastNTypeParamName);
		// Hourly levels convert the span to hours minus one, e.g. 2 days gives 47, so together
		// with the end hour 48 hours are covered.
		if (m_summaryLevel.equals("H") || m_summaryLevel.equals("G")) {
			if (lastNType.equals(daysType))
				lastN = lastN * 24 - 1;
			else if (lastNType.equals(weeksType))
				lastN = lastN * 24 * 7 - 1;
			else lastN = lastN * 24 * 30 - 1;
			fieldType = Calendar.HOUR_OF_DAY;
		} else {
			today.set(Calendar.HOUR_OF_DAY, today.getMaximum(Calendar.HOUR_OF_DAY));
			if (m_summaryLevel.equals("D")) {
				fieldType = Calendar.DAY_OF_MONTH;
				if (lastNType.equals(daysType))
					lastN = lastN - 1;								
				else if (lastNType.equals(weeksType))
					lastN = lastN * 7 - 1;
				else lastN = lastN * 30 - 1;								
			} 
			else if (m_summaryLevel.equals("W")) {
				// Weekly intervals end on a Sunday, moving forward to the next Sunday when today
				// is not one.
				while (today.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
					today.add(Calendar.DAY_OF_MONTH, 1);
				}
				fieldType = Calendar.WEEK_OF_YEAR;
				if (lastNType.equals(daysType))
					lastN = lastN - 1;								
				else if (!lastNType.equals(weeksType))
					lastN = lastN * 4 -1;
			} 
			else if (m_summaryLevel.equals("M")) {
				lastN--;
				fieldType = Calendar.MONTH;
				today.set(Calendar.DAY_OF_MONTH, 1);
			} 
			else if (m_summaryLevel.equals("Q")) {
				lastN--;
				fieldType = Calendar.MONTH;
				// calcQuarter is computed but not used; quarterly intervals only step back by
				// whole months.
				int calcQuarter = (today.get(Calendar.MONTH) / 3) * 3 - 1;
				if (calcQuarter < 0) {
					calcQuarter = 11;
				}
				today.set(Calendar.DAY_OF_MONTH, today.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
		}

		// Except at the quarterly level, the end is one unit before the current one, so the
		// current partial hour, day, week or month is excluded.
		if (!m_summaryLevel.equals("Q")) {
			today.add(fieldType, -1);
		}
		if (m_summaryLevel.equals("M")) {
			today.set(Calendar.DAY_OF_MONTH, today.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		end.setTime(today.getTime().getTime());
		
		// Steps back lastN units from the end, then truncates to the start of that hour; e.g.
		// daily with lastN 7 gives 7 whole days ending yesterday.
		today.add(fieldType, -1 * lastN);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		if (!(m_summaryLevel.equals("H") || (m_summaryLevel.equals("G")))) {
			today.set(Calendar.HOUR_OF_DAY, 0);
			if (m_summaryLevel.equals("W")) {
				// The weekly end is a Sunday, so the day after the Sunday N weeks back is the
				// Monday that starts the first week.
				today.add(Calendar.DAY_OF_MONTH, 1);
			} 
			if (m_summaryLevel.equals("M")) {
				today.set(Calendar.DAY_OF_MONTH, 1);
			}
		}
		start.setTime(today.getTime().getTime());
		ForesightLogger.log(ForesightLogger.DEBUG, "-1", m_summaryLevel + " start " + start + " end " + end);
	}
	
	protected boolean cleared = false;
	/**
	 * Runs at most once per report run; the flag is cleared again by afterReportDataRetrieval.
	 */
	protected void clearSummaryResults() throws SQLException {
		if (cleared)
			return;
		cleared = true;
		PreparedStatement pstmt = null;
		try {
			summarySentencesArray.clear();
			String query = "DELETE FROM PS_FSSV_SUMMARY_VALUES " +
						   "WHERE FSSV_FSRP_ID = ? AND FSSV_CTX_ID = ?";
			pstmt = m_connection.prepareStatement(query);
			pstmt.setInt(1, repId);
			pstmt.setInt(2, ctxId);
			pstmt.execute();
			pstmt.close();
		} finally {
			if (pstmt != null) { pstmt.close(); };
			// Commits even when the delete fails, so any earlier uncommitted work on this
			// connection is committed too.
			m_connection.commit();
		}
	}
	
	/**
	 * Column 3 is preset to NULL; callers bind columns 4 and 5 and execute, and they own closing
	 * the statement.
	 */
	protected PreparedStatement prepareInsertSummaryValues() throws SQLException {
		PreparedStatement pstmt = m_connection.prepareStatement("INSERT INTO PS_FSSV_SUMMARY_VALUES " +
																"VALUES(?,?,?,?,?)");
		pstmt.setInt(1, repId);
		pstmt.setInt(2, ctxId);
		pstmt.setNull(3, Types.VARCHAR);
		return pstmt;
	}

    protected static String formatInstanceName(MultiLevelDictionary repDict, String instanceName) {
        // Only a name ending in "(...)" is split, at the last "(", e.g. "db1(hostA)" becomes
        // instance "db1" and host "hostA".
        if (!instanceName.endsWith(")"))
            return instanceName;
        int hstIdx = instanceName.lastIndexOf("(");
        int hstEndIdx = instanceName.length() - 1;
        if (hstIdx != -1) {
            String instance = instanceName.substring(0, hstIdx);
            String host = instanceName.substring(hstIdx + 1, hstEndIdx);
            instanceName = repDict.get("${InstOnServer}", null, new Object[] {instance, host});
        }
        return instanceName;
    }
    
    /**
     * This method returns the requested cntAggr for the CounterValueReports
     * @return null by default
     */
    public char[] getCntAggr() {
    	return null;
    }
}
