package com.sydalia.fs.reports.db;

import com.sydalia.fs.peri.PerformanceData;
import com.sydalia.fs.peri.PerformanceRetriever;
import com.sydalia.fs.reports.db.forecast.ForecastException;
import com.sydalia.fs.reports.db.forecast.Forecaster;
import com.sydalia.fs.reports.db.forecast.FourieForecaster;
import com.sydalia.fs.reports.db.forecast.HoltWintersForecaster;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PWUtil;
import com.sydalia.shared.util.string.EnhancedString;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class: ForecastReporter <BR><BR>
 * 
 * Description:<BR>
 * A Forecast Reporter class that calculates future performance based on historical data.<BR>
 * The following parameters can be set for the report:<BR>
 * <UL>
 * <LI>algorithm - algorithm that will be used for calculating the forecast:<BR>
 * <UL>
 * <LI>fourie - sets the Fourie Analisys algorithm for forecasting.
 * <LI>any other value - sets the Holt-Winters algorithm, the default algoritm used by this report.<BR>
 * </UL>
 * <LI>historicalInfluence - (for the default Holt-Winters algorithm) the value of the Historical Influence.
 * <LI>nextNweeks - the number of weeks to forecast.
 * </UL>
 * <BR>
 * Extends AlertableReporter Class
 * 
 * @see Reporter
 * @see AlertableReporter
 */
public class ForecastReporter extends AlertableReporter {

	public static final String nextNWeeksParam = "nextNweeks";

	public static final String algorithmParam = "algorithm";

	public static final String probabilityParam = "probability";

	public static final String historicalInfluenceParam = "historicalInfluence";

	public static final String lastNTypeHistoryParam = "lastNHistoryType";

	public static final String lastNHistoryParam = "lastNHistory";
	
	public static final String historyPeriodParam = "historyPeriod";

	/** Maps each instance name to its entity id and its baseline values. */
	private HashMap<Object,Object[]> allInstances = null;

	/** Holds the position of the active data row in the results array. */
	private int firstPos = 0;

	/** The weekly value */
	private double weeklyValue = 0, maxWeeklyDiff = 0,
			/** The last week difference. */
			lastWeekDiff = 0,
			/** The total difference. */
			totalDiff = 0,
			/** The number of instances. */
			numberOfInstances = 0;

	/** True until the first data retrieval has been post-processed. */
	private boolean isFirstExec = true,
			/** True while no data has been handled. */
			isReportEmpty = true;

	private int /** the Number of Next N Weeks in forecasting */
	nextNWeeks = 0,
			/** The DayInterval to forecast for */
			dayInterval = 1;

	/** The name of the counter which the report forecast for */
	private String counterName = null;

	private Object[] historyBindVars = null;

	/**
	 * The constructor gets the params for the prepared statement and parses the
	 * history start/end time, Next N Weeks, and Summary level.
	 */
	public ForecastReporter(Integer contextId, Integer reportId,
			Connection conn, Map<String, Object> parameters)
			throws SQLException {
		super(contextId, reportId, conn, parameters);

		// retrieve the start and end history date bind variables.
		Timestamp historyStartDate = new Timestamp(0), historyEndDate = new Timestamp(
				0);
		evaluateTimeInterval(historyPeriodParam, lastNHistoryParam, lastNTypeHistoryParam, historyStartDate, historyEndDate);

		// 7 days before the history start.
		Calendar historyAvailableStart = Calendar.getInstance();
		historyAvailableStart.setTime(historyStartDate);
		// The first bind variable opens the available history one week before the requested
		// history start.
		historyAvailableStart.add(Calendar.DATE, -7);
		// bindVars feed the parent's data query. historyBindVars feed the forecast base query in
		// executeReport. Both begin with the same two values.
		bindVars = new Object[4];
		bindVars[0] = new Timestamp(historyAvailableStart.getTime().getTime());
		bindVars[1] = historyStartDate;
		bindVars[2] = startDate;
		bindVars[3] = new Timestamp(endDate.getTime());
		historyBindVars = new Object[4];
		historyBindVars[0] = bindVars[0];
		historyBindVars[1] = bindVars[1];
		historyBindVars[2] = historyStartDate;
		historyBindVars[3] = historyEndDate;
		
		nextNWeeks = Integer.parseInt(getParameterValue(nextNWeeksParam));
		Calendar endDateForecast = Calendar.getInstance();
		// The forecast horizon is counted from now, not from the report end date, and it replaces
		// endDate.
		endDateForecast.add(Calendar.DAY_OF_MONTH, (nextNWeeks * 7));
		endDate = new Timestamp(endDateForecast.getTime().getTime());

		numberOfEntityIds = 1;
		// There are nine bind values per stored row, matching the nine columns set in
		// insertIntoRepTable. The last three are the forecast, weekly value and weekly base.
		numOfBindVars = 9;

		if (m_summaryLevel.equals("W")) {
			dayInterval = 7;
		}

	}

	/**
	 * This method executes the report by getting the data to be the forecast on and stores in REPORTS_TABLE. It handles all the database interaction
	 * to execute the report.
	 * 
	 * @see com.sydalia.fs.reports.Reporter#executeReport(java.lang.String)
	 * @param queryListStr
	 *            the query list to retrieve data
	 */
	@Override
	public void executeReport(String queryListStr) throws SQLException {
		allInstances = new HashMap<Object,Object[]>();
		// queryListStr is expected as "counterType;forecastBaseQuery;rest". Without two ';'
		// separators, indexOf returns -1 and substring throws.
		int counterTypeIndex = queryListStr.indexOf(";"), endOfForecastBaseQuery = 0;
		String counterType = queryListStr.substring(0, counterTypeIndex), forecastBaseQuery = null;
		queryListStr = queryListStr.substring(counterTypeIndex + 1);
		endOfForecastBaseQuery = queryListStr.indexOf(";");
		forecastBaseQuery = queryListStr.substring(0, endOfForecastBaseQuery);
		queryListStr = queryListStr.substring(endOfForecastBaseQuery + 1);
		// The parent runs the retrieval queries first. This fills resultArray, allInstances and
		// counterName, which the forecast update below depends on.
		super.executeReport(queryListStr);
		PreparedStatement svstmnt = null, forecastBaseStmnt = null;
		ResultSet forecastBaseResult = null;
		try {
			forecastBaseStmnt = m_connection.prepareStatement(forecastBaseQuery);
			for (int i = 0; i < historyBindVars.length; i++) {
				forecastBaseStmnt.setObject(i + 1, historyBindVars[i]);
			}
			forecastBaseResult = forecastBaseStmnt.executeQuery();
			HashMap<?,?> hash = new HashMap<Object,Object>();
			String algorithm = getParameterValue(algorithmParam);
			Calendar endDateForecast = Calendar.getInstance();
			endDateForecast.setTime(endDate);
			if (algorithm != null
					&& EnhancedString.lower(algorithm).equals("fourie")) {
				Forecaster forecast = new FourieForecaster(forecastBaseResult, new Timestamp(endDateForecast.getTime().getTime()), dayInterval, counterType);
				forecast.doForecasting();
				hash = forecast.getForecastData();
			} else {
				Forecaster forecast = null;
				forecast = new HoltWintersForecaster(forecastBaseResult, new Timestamp(endDateForecast.getTime().getTime()), dayInterval, counterType);
				String influenceStr = getParameterValue(historicalInfluenceParam);
				// This default is used when no historicalInfluence parameter is given. A
				// non-numeric value throws NumberFormatException.
				float historicalInfluence = 0.01f;
				if (influenceStr != null) {
					historicalInfluence = Float.parseFloat(influenceStr);
				}
				((HoltWintersForecaster) forecast).setHistoricalInfluence(historicalInfluence);
				forecast.doForecasting();
				hash = forecast.getForecastData();
			}

			// The accumulators are reset here so that a repeated execution does not carry over
			// totals. numberOfInstances is the divisor of the average.
			weeklyValue = 0;
			maxWeeklyDiff = 0;
			totalDiff = 0;
			lastWeekDiff = 0;
			numberOfInstances = 0;// for average, must reset
			updateData(hash);

			// Unit markers are normalized before the summary sentence is built. Duration counters
			// are shown in hours, plain numbers get no unit, and any other unit gets a trailing
			// space.
			String units = getParameterValue(counterName + "-units");
			if (units != null && units.equals("${DurationFrmt}")) {
				units = "${Hours} ";
			}
			else if (units != null && units.equals("${Number}")) {
				units = "";
			} else if (units != null) {
				units += " ";
			}
			svstmnt = prepareInsertSummaryValues();
			if (lastWeekDiff > 0) {// only report consumption when the last forecasted week grows
				// The divisor is every instance handled by updateData times the number of forecast
				// weeks. It is only positive when both are non-zero, since the enclosing check
				// needs a growing last week, not a non-zero divisor.
				double avgDiff = (totalDiff / (numberOfInstances * nextNWeeks));
				avgDiff = ((avgDiff > 0) ? avgDiff : 0);// will be 0 in the
				// case that all diff's
				// are negative.
				String ss = repDict.get("${FcstConsum}", reportParameters, new Object[] { entityDisp, counterFormat.format(lastWeekDiff), "${" + counterName + "}", units });
				svstmnt.setString(4, counterName + "-Add");
				svstmnt.setDouble(5, lastWeekDiff);
				svstmnt.executeUpdate();
				svstmnt.setString(4, counterName + "-AvgAdd");
				// This stores the unclamped average. The clamped avgDiff above is not what gets
				// written here.
				svstmnt.setDouble(5, (totalDiff / (numberOfInstances * nextNWeeks)));
				svstmnt.executeUpdate();
				svstmnt.setString(4, counterName + "-MaxAdd");
				svstmnt.setDouble(5, maxWeeklyDiff);
				svstmnt.executeUpdate();
				// All summary sentences are kept joined by newlines in the first element of the
				// list.
				if (summarySentencesArray.isEmpty()) {
					summarySentencesArray.add(0, ss);
				} else {
					summarySentencesArray.add(summarySentencesArray.remove(0) + "\n" + ss);
				}
			} else {
				String ss = repDict.get("${NoFcstConsum}", reportParameters, new Object[] { "${" + counterName + "}" });
				if (summarySentencesArray.isEmpty()) {
					summarySentencesArray.add(0, ss);
				} else {
					summarySentencesArray.add(summarySentencesArray.remove(0) + "\n" + ss);
				}
			}
			svstmnt.close();
			m_connection.commit();
		} catch (ForecastException e) {
			ForesightLogger.log(e, ForesightLogger.WARN, "2520235", "Error while trying to forecast.");
			// Both paths become SQLExceptions. The "not enough history" case carries vendor code
			// 753, matching the code thrown by postReportDataRetrieval, so callers can tell it
			// apart.
			if (e.getMessage().indexOf("Not enough history data for capacity planning") == -1) {
				throw new SQLException(e.toString());
			} else {
				throw new SQLException(e.toString(), "", 753);
			}
		} finally {
			if (svstmnt != null) {
				svstmnt.close();
			}
			if (forecastBaseResult != null) {
				forecastBaseResult.close();
			}
			if (forecastBaseStmnt != null) {
				forecastBaseStmnt.close();
			}
			close();
		}
	}

	/**
	 * This method is called by the AbstractReporter to further massage retrieved
	 * raw data and update reports. This method is only called when the
	 * performance retriever returns data. It stores the data and keeps the
	 * baseline values of the instance.
	 * 
	 * @param Ids
	 *            the entity id's for the retrieved data
	 * @param entityData
	 *            the performance retriever data
	 * @return the number of insert statements executed
	 * @throws SQLException
	 */
	@Override
	protected int handleData(Object[] Ids, PerformanceData entityData) throws SQLException {
		insertIntoRepTable(Ids, entityData);
		Object[] instBase = new Object[2];
		instBase[0] = Ids[0];
		int baseSize = 7;
		if (m_summaryLevel.equals("W")) {
			baseSize = 1;
		}
		double[] base = new double[baseSize];
		instBase[1] = base;
		entityData.first();
		boolean noBaseline = true;
		for (int i = 0; i < baseSize; i++) {
			// noBaseline starts true and turns false as soon as any of the first baseSize rows has
			// an incomplete baseline. Only in that case is the instance recorded in allInstances,
			// so its baseline is used by updateData.
			if (!entityData.baselineDataIsCompleted(1)) {
				noBaseline = false;
			}
			// The baseline slot is chosen by the row's day of week, not by loop order. With
			// baseSize 1 ("W" level), any day other than the first would index past the array.
			base[entityData.getDayOfWeek() - 1] = entityData.getBaselineDataDouble(1, 1);
			entityData.next();
		}
		if (!(noBaseline)) {
			// entityData is read after the loop has already advanced past the baseline rows, so
			// the instance name comes from the current row.
			Object instanceName = entityData.getSummaryDataObject(1, 1);
			allInstances.put(instanceName, instBase);
		}
		m_isEmpty = false;
		isReportEmpty = false;
		return (1);
	}

	/**
	 * This method stores the retrieved data into the REPORTS table.
	 * 
	 * @param Ids
	 *            the entity id's for the retrieved data
	 * @param entityData
	 *            the retriever data.
	 * @throws java.sql.SQLException
	 */
	@Override
	protected void insertIntoRepTable(Object[] Ids, PerformanceData entityData) throws SQLException {
		if (repTableName == null && insertStmnt == null) {
			prepareInsertStatement(entityData);
		}
		entityData.first();
		int i;
		do {
			i = 1;
			// In memory, the row is filled from index 0. For the statement, parameters start at 1.
			if (!isStoreToDB) {
				i = 0;
				resultRow = new Object[numOfBindVars];
				resultArray.add(resultRow);
			}
			Object instName = entityData.getSummaryDataObject(1, 1);
			Timestamp time = entityData.getTimestamp();
			counterName = (String) entityData.getSummaryDataObject(1, 2);
			Object counter = entityData.getSummaryDataObject(1, 3), baseline = entityData.getBaselineDataObject(1, 1);

			if (isStoreToDB) {
				insertStmnt.setObject(i++, Ids[0]);
				insertStmnt.setObject(i++, instName);
				insertStmnt.setObject(i++, counterName);
				PWUtil.setTimestamp(insertStmnt, i++, time);
				insertStmnt.setObject(i++, counter);
				insertStmnt.setObject(i++, baseline);
				insertStmnt.setDouble(i++, 0);
				insertStmnt.setDouble(i++, 0);
				insertStmnt.setDouble(i++, 0);

			} else {
				resultRow[i++] = Ids[0];
				resultRow[i++] = instName;
				resultRow[i++] = counterName;
				resultRow[i++] = time;
				resultRow[i++] = counter;
				resultRow[i++] = baseline;
				resultRow[i++] = new Double(0);
				resultRow[i++] = null;
				resultRow[i++] = null;
			}
			if (isStoreToDB) {
				insertStmnt.executeUpdate();
			}
		} while (entityData.next());

	}

	/**
	 * On the first execution, clears the summary results and stores the number
	 * of forecasted weeks as a summary value. Throws an exception when no
	 * history data was retrieved.
	 */
	@Override
	protected void postReportDataRetrieval() throws SQLException {

		// The summary values are cleared and "nextWk" is written once per reporter instance,
		// before the empty check.
		if (isFirstExec) {
			clearSummaryResults();
			PreparedStatement svstmnt = null;
			try {
				svstmnt = prepareInsertSummaryValues();
				svstmnt.setString(4, "nextWk");
				svstmnt.setDouble(5, nextNWeeks);
				svstmnt.executeUpdate();
				svstmnt.close();
			} catch (SQLException sqlExp) {
				if (svstmnt != null) {
					svstmnt.close();
				}
				throw sqlExp;
			} catch (Exception exp) {
				if (svstmnt != null) {
					svstmnt.close();
				}
				throw new SQLException(exp.getMessage());
			}
			m_connection.commit();
			isFirstExec = false;
		}
		// Empty data is always fatal. The SQL state "ReportNotEmpty" marks that some instance was
		// handled earlier.
		if (m_isEmpty) {
			if (isReportEmpty) {
				throw new SQLException("Not enough history data for capacity planning", "", 753);
			} else {
				throw new SQLException("Not enough history data for capacity planning", "ReportNotEmpty", 753);
			}

		}

		super.afterReportDataRetrieval();
	}

	/**
	 * Stores the forecasted values per instance, accumulates the weekly
	 * differences from the baseline and sends alerts for exceptions.
	 */
	private void updateData(HashMap<?,?> data) throws SQLException {
		// This throws if counterName has no entry in counterIds, or if no data set counterName.
		int cntrIdx = counterIds.get(counterName).intValue();
		Iterator<?> instances = data.keySet().iterator();
		PreparedStatement pstm = null;
		try {
			if (isStoreToDB) {
				pstm = m_connection.prepareStatement("UPDATE " + getParameterValue("table_name") + " SET COUNTER_FORECAST = ? WHERE DATA_TIMESTAMP = ? AND INSTANCE_NAME = ? ");
			}
			String currentInstance = "";
			Object instanceId = null;
			double weeklyBase = 0;
			// Two modes share this loop. When storing to the database it walks the forecast
			// instances. Otherwise it walks resultArray by position, and firstPos is shared across
			// instances, so the rows of each instance must be contiguous and in time order for the
			// timestamp search to land on them.
			while ((isStoreToDB && instances.hasNext()) || (!isStoreToDB && firstPos < resultArray.size())) {
				if (isStoreToDB) {
					currentInstance = (String) instances.next();
					pstm.setString(3, currentInstance);
				} else {
					currentInstance = (String) ((Object[]) resultArray.get(firstPos))[1];
					// weeklyBase is reset per instance only in this mode. When storing to the
					// database it keeps growing across instances.
					weeklyBase = 0;
				}
				numberOfInstances++;
				Object[] instBase = allInstances.get(currentInstance);
				boolean isException = false;
				instanceId = null;
				double[] base = null;
				if (instBase != null) {
					instanceId = instBase[0];
					base = (double[]) instBase[1];
					for (int d = 0; d < base.length; d++) {
						weeklyBase += base[d];
					}// all week day base values
				}
				int daysCount = 0;
				weeklyValue = 0;
				ArrayList<?> instData = (ArrayList<?>) data.get(currentInstance);
				// Entries are sorted by date so that weekly accumulation and the forward-only row
				// search see values in time order.
				Collections.sort(instData, new forecastSortComparator());
				int i = 0;
				while (i < instData.size()) {
					double value = ((Double) ((ArrayList<?>) instData.get(i)).get(1)).doubleValue();
					Timestamp date = (Timestamp) ((ArrayList<?>) instData.get(i)).get(0);
					Calendar forecastTime = PerformanceData.getTimeIntervalStart(date, m_summaryLevel);

					double baseValue = 0;
					if (base != null) {
						baseValue = base[0];
						if (base.length > 1) {
							int dayOfWeek = PerformanceData.getDayOfWeek(forecastTime);
							baseValue = base[dayOfWeek - 1];
						}
						if (!isException) {
							// Once an instance has one exception, further checks are skipped. At
							// most one alert is sent per instance.
							if (isException(value, baseValue, cntrIdx)) {
								isException = true;
							}
						}
					}
					if (!isStoreToDB) {
						while (true) {
							// find the appropriate row with the necessary timestamp
							Timestamp current = (Timestamp) ((Object[]) resultArray.get(firstPos))[3];
							// Forecast dates are compared in local wall-clock time: each value
							// adds back its own zone offset, so a daylight-saving shift between
							// the row and the forecast day does not move the match. The forecast
							// side is also pulled back one full day (86400000 ms), so a row dated
							// up to one day before the forecast interval start still receives the
							// value. Rows older than that are skipped by advancing firstPos.
							if ((current.getTime() - current.getTimezoneOffset() * 60 * 1000) < (forecastTime.getTime().getTime() - 86400000 - (forecastTime.getTime().getTimezoneOffset() * 60 * 1000))) {
								firstPos++;
							} else {
								((Object[]) resultArray.get(firstPos))[numOfBindVars - 3] = new Double(value);
								// A week closes when daysCount reaches exactly 7. With the "W"
								// summary level dayInterval is 7, so every value closes a week.
								// With daily data, seven values do. Any other step size that does
								// not divide 7 never closes a week.
								daysCount += dayInterval;
								weeklyValue += value;
								if (daysCount == 7) {
									daysCount = 0;
									// Example: base values of 10 for each day give weeklyBase 70.
									// Forecasts summing to 84 give a weeklyDiff of 14, which
									// becomes lastWeekDiff and is added to totalDiff.
									double weeklyDiff = weeklyValue - weeklyBase;
									if (maxWeeklyDiff < weeklyDiff) {
										maxWeeklyDiff = weeklyDiff;
									}
									lastWeekDiff = weeklyDiff;
									totalDiff += weeklyDiff;
									((Object[]) resultArray.get(firstPos))[numOfBindVars - 2] = new Double(weeklyValue);
									if (base != null) {
										((Object[]) resultArray.get(firstPos))[numOfBindVars - 1] = new Double(weeklyBase);
									}
									weeklyValue = 0;
								}
								break;
							}
						}
					} else {
						pstm.setDouble(1, value);
						PWUtil.setTimestamp(pstm, 2, new Timestamp(forecastTime.getTime().getTime()));
						pstm.executeUpdate();
					}
					i++;
				}
				if (isException) {
					sendAlert(instanceId, currentInstance, getParameterValue(counterName + "-metric"), ALTR_COLOR_RED, new Timestamp(System.currentTimeMillis()));
				}
				alert();
				if (!isStoreToDB) {
					firstPos++;
				}
			}
		} finally {
			// The commit runs even when an update fails partway.
			m_connection.commit();
			if (pstm != null) {
				pstm.close();
			}

		}
	}

	/**
	 * Sets the next value completion algorithm on the performance retriever.
	 * 
	 * @param pr
	 *            the performance retriever
	 */
	@Override
	protected void setCompletionAlgorithm(PerformanceRetriever pr) {
		// The completion algorithm is set on the column that follows the entity id columns.
		pr.setCompletionAlgorithmNextValue(1, 1, numberOfEntityIds + 1, null);
	}

	/**
	 * This orders the [Timestamp, Double] forecast entries by their timestamp.
	 */
	static class forecastSortComparator implements Comparator<Object> {
		/*
		 * Compares two forecast entries by the date at index 0. Returns a
		 * negative integer, zero, or a positive integer as the first date is
		 * before, equal to, or after the second one.
		 */
		@Override
		public int compare(Object o, Object o1) {
			long diff = (((Timestamp) ((ArrayList<?>) o).get(0)).getTime() - ((Timestamp) ((ArrayList<?>) o1).get(0)).getTime());
			return ((diff < 0) ? -1 : ((diff > 0) ? 1 : 0));
		}

		/*
		 * Returns true if the dates at index 0 of both forecast entries are
		 * equal.
		 */
		public boolean equal(Object o, Object o1) {
			return (((Timestamp) ((ArrayList<?>) o).get(0)).getTime() == ((Timestamp) ((ArrayList<?>) o1).get(0)).getTime());
		}

	}
}
