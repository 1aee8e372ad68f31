/*
 * Builds an event-centred ROI report by splitting a ';'-separated query list into an event query,
 * an execution-count query, a forecast-history query and the rest, which goes to PeriReporter.
 * Events are loaded first into eventsHash1, keyed by entity name. Execution counts, the base
 * report rows and the forecasts are then kept only for entities that have an event. For each event
 * a ProbabilityForecaster runs over a history window that ends before the event date. updateData
 * writes the forecasts into the report table or into the in-memory rows of resultArray, and in
 * memory mode also sums the saved time per entity. eventsHash1, forecastExecHash, firstPos,
 * savedPerDayHash and savedHashPlace are instance state carried between these steps and across
 * calls.
 */
package com.sydalia.fs.reports.db;

import com.sydalia.fs.peri.PerformanceData;
import com.sydalia.fs.peri.PerformanceRetriever;
import com.sydalia.fs.reports.db.forecast.ForecastException;
import com.sydalia.fs.reports.db.forecast.ProbabilityForecaster;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PWUtil;
import com.sydalia.shared.util.time.I3Time;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Report with ROI data model. This reporter calculates all data that are necessary for ROI calculation
 * @see PeriReporter 
 */
public class ROIReporter extends PeriReporter
{
	/**
	 * Names of report parameters read through getParameterValue; the date methods below pass the
	 * same history and summary names as literals.
	 */
	public static final String eventParam="event_name";
	public static final String probabilityParam="probability";
	public static final String lastNTypeHistoryParam="lastNHistoryType";
	public static final String lastNTypeEventsParam="lastNSummaryType";
	public static final String lastNHistoryParam="lastNHistory";
	public static final String lastNEventsParam="lastNSummary";
	public static final String historyPeriodParam="historyPeriod";
	public static final String eventsPeriodParam="summaryPeriod";
	/**
	 * Cursor into resultArray used by updateData in memory mode; it starts at 1 and is never
	 * reset, so a later updateData resumes from where the previous one stopped.
	 */
	private int firstPos=1;
	private String counterName=null;
	/**
	 * Entity name to (day at midnight to execution count), rebuilt by saveExecData; updateData
	 * multiplies forecasts by the count of the day before.
	 */
	private HashMap<String,HashMap<Calendar,Double>> forecastExecHash;
	/**
	 * Entity name to its Event; when the event query returns several rows for one entity, the last
	 * row wins, and entries persist across executeReport calls.
	 */
	private HashMap<String,Event> eventsHash1=new HashMap<String,Event>();
	private Object[] historyBindVars=null;
	private Object[] eventsBindVars=null;
	/**
	 * Row timestamp to summed saved value: insertIntoRepTable sets each entry to 0, and updateData
	 * adds forecast minus original to it; rows from different entities with equal timestamps share
	 * one entry.
	 */
	private HashMap<Object,Double>savedPerDayHash=new HashMap<Object,Double>();
	private boolean isEvent=false;
	/**
	 * Stays false until updateData finishes once; while false, savedPerDayHash is appended to
	 * resultArray and keeps being updated.
	 */
	private boolean savedHashPlace=false;
	/**
	 * 
	 * @param contextId
	 * @param reportId	 
	 * @param conn
	 * @param parameters A Map that contains the report parameters as <name,value> pairs
	 * @throws SQLException
	 */
	public ROIReporter(Integer contextId, Integer reportId, Connection conn,Map<String,Object> parameters) throws SQLException
	{
		super(contextId,reportId, conn,parameters);
		numberOfEntityIds=1;
		// An in-memory row has ten columns: id, entity, counter name, time, original, counter at
		// time, forecast, event name, event description, saved time.
		numOfBindVars=10;
	}
	/**
	 * evaluate dates needed for events
	 */
	public void eventsDateEvaluation()
	{
		Timestamp eventsStartDate = new Timestamp(0);
		Timestamp eventsEndDate = new Timestamp(0);
		// Fills the two Timestamps in place from the summary period parameters.
		evaluateTimeInterval("summaryPeriod","lastNSummary", "lastNSummaryType",eventsStartDate, eventsEndDate);
		Calendar eventsAvailableStart = Calendar.getInstance();
		eventsAvailableStart.setTime(eventsStartDate);
		// The event query takes the window twice, in the order start, end, start, end;
		// buildEventHash binds them in that order.
		eventsBindVars = new Object[4];		
		eventsBindVars[0] = eventsStartDate;
		eventsBindVars[1] = eventsEndDate;
		eventsBindVars[2] = eventsStartDate;
		eventsBindVars[3] = eventsEndDate;
		
	}
	
	/**
	 * evaluate dates needed for history with respect to event date		
	 * @param event_time
	 */
	public void historyDateEvaluation(Timestamp event_time)
	{
	
		Timestamp historyStartDate = new Timestamp(0);
		Timestamp historyEndDate = new Timestamp(0);
		// The history window ends one summary unit before the event's unit; executeReport reads
		// historyBindVars right after this call.
		evaluateTimeInterval("lastNHistory","lastNHistoryType", event_time, historyStartDate, historyEndDate);
		historyBindVars = new Object[2];		
		historyBindVars[0] = historyStartDate;
		historyBindVars[1] = historyEndDate;
			
	}
	
	/**
	 * Evaluates time period based on given time and time length.
	 * @param lastNParamName Name of the parameter holding the length of the time period
	 * @param lastNTypeParamName Name of the parameter holding the type of the time period "Days", "Weeks" or "Months"
	 * @param eventDate The event date
	 * @param start Start time of the period.
	 * @param end End time of the period.
	 */
	protected void evaluateTimeInterval(String lastNParamName, String lastNTypeParamName, Timestamp eventDate, Timestamp start, Timestamp end)
	{
		
		
		long currentTimeMillis = I3Time.getTime(eventDate.getTime());
		eventDate=new Timestamp(currentTimeMillis);
		Calendar eventTime=Calendar.getInstance();
		eventTime.setFirstDayOfWeek(Calendar.MONDAY);
		// Weeks start on Monday, so a weekly window ends on a Sunday.
		eventTime.setTime(eventDate);
		eventTime.set(Calendar.MILLISECOND, 0);
		// Moves to the last second of the hour, so the end bound includes the whole final unit.
		eventTime.set(Calendar.MINUTE,eventTime.getMaximum(Calendar.MINUTE));
		eventTime.set(Calendar.SECOND,eventTime.getMaximum(Calendar.SECOND));
	    // Integer.parseInt throws NumberFormatException when the parameter is missing or not
	    // numeric.
	    int lastN=Integer.parseInt(getParameterValue(lastNParamName));
		int fieldType=0;	
		String lastNType = getParameterValue(lastNTypeParamName);
		// lastN is converted to a count of summary units minus one, because the end unit already
		// counts as one; months are taken as 30 days or 4 weeks. Example at level D with 2 Weeks:
		// 2*7-1 = 13.
		if(m_summaryLevel.equals("H")){
			if(lastNType.equals("Days"))
				lastN=lastN*24-1;
			else if(lastNType.equals("Weeks"))
				lastN=lastN*24*7-1;
			else
				lastN=lastN*24*30-1;
			fieldType = Calendar.HOUR_OF_DAY;
		}else{
			eventTime.set(Calendar.HOUR_OF_DAY, eventTime.getMaximum(Calendar.HOUR_OF_DAY));
			if(m_summaryLevel.equals("D")){
				fieldType = Calendar.DATE;
				if(lastNType.equals("Days"))
					lastN=lastN-1;
				else if(lastNType.equals("Weeks"))
					lastN=lastN*7-1;
				else
					lastN=lastN*30-1;
				
			}else if (m_summaryLevel.equals("W")){
				// Moves forward to the Sunday that closes the event's week; at level W any type
				// other than Weeks is read as months of 4 weeks.
				while(eventTime.get(Calendar.DAY_OF_WEEK)!=Calendar.SUNDAY)
					eventTime.add(Calendar.DATE, 1);
				fieldType = Calendar.WEEK_OF_YEAR;
				if(lastNType.equals("Weeks"))
					lastN=lastN-1;
				else
					lastN=lastN*4-1;	
			}else if (m_summaryLevel.equals("M")){
				lastN=lastN-1;
				fieldType = Calendar.MONTH; 
				// Going to day 1 before subtracting a month keeps month arithmetic from clamping a
				// 31st into a shorter month.
				eventTime.set(Calendar.DAY_OF_MONTH, 1);
			}
		}
		// Steps back one unit so that the event's own unit is excluded. Example at level D with
		// lastN 13: an event on day 20 at 14:20 gives end day 19 23:59:59, then start day 6
		// 00:00:00, which is 14 whole days.
		eventTime.add(fieldType,-1);
		if (m_summaryLevel.equals("M"))
			eventTime.set(Calendar.DAY_OF_MONTH, eventTime.getActualMaximum(Calendar.DAY_OF_MONTH));
		end.setTime(eventTime.getTime().getTime());
		eventTime.add(fieldType,-1*lastN);
		eventTime.set(Calendar.MINUTE, 0);
		eventTime.set(Calendar.SECOND, 0);
		if(!m_summaryLevel.equals("H")){
			eventTime.set(Calendar.HOUR_OF_DAY, 0);
			if (m_summaryLevel.equals("W"))
				eventTime.add(Calendar.DATE,1);
			if (m_summaryLevel.equals("M"))
				eventTime.set(Calendar.DAY_OF_MONTH, 1);
		}		
		start.setTime(eventTime.getTime().getTime());
		
	}
	
	/**
	 * Executes query that retrieves data for the report.
	 * @param queryListStr Sql queries separated with ';'
	 */
	public void executeReport(String queryListStr) throws SQLException {
		// The first three segments must each end with ';', even when empty, or substring receives
		// -1 and throws; an empty segment skips its step.
		int event = queryListStr.indexOf(";");
		String eventQuery = queryListStr.substring(0,event);
		queryListStr=queryListStr.substring(event+1);
		if (!eventQuery.equals(""))
		{
		    isEvent=true;
			buildEventHash(eventQuery);
		}
		else
			isEvent=false;
		// Appended before any rows are added here, so that in memory mode firstPos starting at 1
		// can skip it once resultArray began empty.
		if(!savedHashPlace)
				resultArray.add(savedPerDayHash);
		// Runs after buildEventHash because saveExecData keeps only entities present in
		// eventsHash1.
		int execQuery = queryListStr.indexOf(";");
		String execBaseQuery = queryListStr.substring(0,execQuery);
		queryListStr=queryListStr.substring(execQuery+1);
		if (!execBaseQuery.equals(""))
			buildExecHash(execBaseQuery);
		int endOfForecastBaseQuery = queryListStr.indexOf(";");
		String forecastBaseQuery = queryListStr.substring(0,endOfForecastBaseQuery);
		queryListStr=queryListStr.substring(endOfForecastBaseQuery+1);
		String entityParamValue=getParameterValue("entity");
		// Statement reports whose remaining queries mention AvgInOraTime bind the report window
		// twice; all others bind it once.
		if(entityParamValue.equalsIgnoreCase("statement") && queryListStr.indexOf("AvgInOraTime")!=-1)
		{
			
			bindVars = new Object[4];
			bindVars[0] = startDate;
			bindVars[1] = endDate;
			bindVars[2] = startDate;
			bindVars[3] = endDate;
		}
		else
		{
			bindVars = new Object[2];
			bindVars[0] = startDate;
			bindVars[1] = endDate;
		}
		// Runs before forecasting so that updateData finds the rows it fills, in the report table
		// or in resultArray.
		super.executeReport(queryListStr);
		if (!forecastBaseQuery.equals(""))
		{
			PreparedStatement forecastBaseStmnt = null;
			ResultSet forecastBaseResult=null;
			try
			{
				forecastBaseStmnt=m_connection.prepareStatement(forecastBaseQuery);
				// Merges forecast data from all events by entity name; a name returned by several
				// forecasters keeps the last value.
				HashMap<String,Object>forecastHash=new HashMap<String,Object>();
				Iterator<String> itor=eventsHash1.keySet().iterator();
				while (itor.hasNext())
				{
					HashMap<?,?> hash=new HashMap<Object,Object>();
					String name=itor.next();
					Event entityEvent=eventsHash1.get(name);
					Timestamp eventDate=entityEvent.m_date;			
					historyDateEvaluation(eventDate);
					// For statements the history query takes the name and the window twice (six
					// placeholders); otherwise three.
					if(entityParamValue.equalsIgnoreCase("statement"))
					{
						forecastBaseStmnt.setString(1,name);
						forecastBaseStmnt.setObject(2,historyBindVars[0]);
						forecastBaseStmnt.setObject(3,historyBindVars[1]);
						forecastBaseStmnt.setString(4,name);
						forecastBaseStmnt.setObject(5,historyBindVars[0]);
						forecastBaseStmnt.setObject(6,historyBindVars[1]);
					}
					else
					{
						forecastBaseStmnt.setString(1,name);
						forecastBaseStmnt.setObject(2,historyBindVars[0]);
						forecastBaseStmnt.setObject(3,historyBindVars[1]);
					}
					forecastBaseResult = forecastBaseStmnt.executeQuery();
					ProbabilityForecaster forecast=new ProbabilityForecaster(forecastBaseResult,endDate,eventDate,"a");
					// The parameter is a percentage, so "95" becomes 0.95; without it the default
					// is 0.8.
					double probability = .8;
					String probabilityStr = getParameterValue(probabilityParam);
					if (probabilityStr != null)
					{
						probability = Double.parseDouble(probabilityStr);
						probability = probability/100;
					}
					forecast.setProbability(probability);
					forecast.doForecasting();
					hash=forecast.getForecastData();
					Iterator<?> keys=hash.keySet().iterator();
					while (keys.hasNext())
					{
						String entity_name=(String)keys.next();
						forecastHash.put(entity_name, hash.get(entity_name));
					}
				}
			// Forecasts are applied only after every event has been forecast, then committed.
			updateData(forecastHash);
			m_connection.commit();
			} catch (ForecastException e) {
				ForesightLogger.log(e, ForesightLogger.WARN, "2520235", "Error while trying to forecast.");
				// Only ForecastException is caught here and rethrown as an SQLException carrying
				// its text; SQLExceptions propagate unchanged.
				throw new SQLException(e.toString());
			}finally{
				if (forecastBaseResult!= null) forecastBaseResult.close();
				if (forecastBaseStmnt!= null) forecastBaseStmnt.close();
				// Runs whether or not forecasting succeeded, so the reporter is closed after any
				// forecast run.
				this.close();
			}
		}
	}
	
	/**
	 * Expects two placeholders bound from bindVars[0] and bindVars[1] as they stand when called.
	 * The catch rethrows only the message text, without the cause or SQLState.
	 */
	private void buildExecHash(String execBaseQuery)throws SQLException
	{
		PreparedStatement execStmnt=null;
		ResultSet execResult=null;
		try
		{
			execStmnt=m_connection.prepareStatement(execBaseQuery);
			execStmnt.setObject(1, bindVars[0]);
			execStmnt.setObject(2, bindVars[1]);
			execResult=execStmnt.executeQuery();	
			saveExecData(execResult);
			execResult.close();
			execStmnt.close();
			m_connection.commit();
		} catch(SQLException e) {
			ForesightLogger.log(e, ForesightLogger.WARN, "2520235", "Error while trying to forecast.");
			throw new SQLException(e.toString());
		}finally
		{
			// Closing again in finally relies on JDBC close being a no-op on objects already
			// closed.
			if (execResult!= null) execResult.close();
			if (execStmnt!= null) execStmnt.close();
		}
	}
	private void buildEventHash(String eventQuery)throws SQLException
	{
		PreparedStatement eventStmnt=null;
		ResultSet eventResult=null;
		try
		{
			eventStmnt=m_connection.prepareStatement(eventQuery);
			// Sets the four window bounds that the loop below binds.
			eventsDateEvaluation();
			for (int i=0;i<eventsBindVars.length;i++)
				eventStmnt.setTimestamp(i+1,(Timestamp)eventsBindVars[i]);
			eventResult=eventStmnt.executeQuery();
			while(eventResult.next())
			{
				// Column order in the event query: name, description, date, entity name.
				String eventName=eventResult.getString(1);
				String eventDesc=eventResult.getString(2);
				Timestamp eventDate=eventResult.getTimestamp(3);
				String entityName=eventResult.getString(4);
				Event eventObj=new Event(eventName,eventDesc,eventDate);
				eventsHash1.put(entityName,eventObj);
			}
			eventResult.close();
			eventStmnt.close();
			m_connection.commit();
		} catch (SQLException e) {
			ForesightLogger.log(e, ForesightLogger.WARN, "2520235", "Error while trying to forecast.");
			throw new SQLException(e.toString());
		}finally
		{
			if (eventResult!= null) eventResult.close();
			if (eventStmnt!= null) eventStmnt.close();
		}
	
	}
	/**
	 * Columns read: 2 execution time, 3 entity, 5 count; getInt turns SQL NULL into 0.
	 */
	private void saveExecData(ResultSet res)throws SQLException{
		forecastExecHash=new HashMap<String,HashMap<Calendar,Double>>();
		while(res.next()){
			String execEntity=res.getString(3);
			Event event=null;
			String entityParamValue=getParameterValue("entity");
			if(entityParamValue.equalsIgnoreCase("statement"))
			{
				// For statements an event matches when its key is a substring of the entity text;
				// if several keys match, the first one in HashMap iteration order wins.
				Iterator<String>itor=eventsHash1.keySet().iterator();
				while (itor.hasNext())
				{
					String name=itor.next();
					if(execEntity.indexOf(name)!=-1)
					{
						event=eventsHash1.get(name);
						break;	
					}
				}
			}
			else
				event=eventsHash1.get(execEntity);		
			// Rows of entities with no event are dropped.
			if(event==null)
				continue;
			double exec = res.getInt(5);
			Timestamp exec_date = res.getTimestamp(2);
			Calendar forecastTime = Calendar.getInstance();
			forecastTime.setTime(exec_date);			
			forecastTime.set(Calendar.MILLISECOND, 0);
			forecastTime.set(Calendar.MINUTE, 0);
			forecastTime.set(Calendar.SECOND, 0);
			// Truncated to midnight so the key equals the previous-day key built in updateData.
			// Calendar.equals also compares calendar settings, and both sides come from an
			// unaltered Calendar.getInstance().
			forecastTime.set(Calendar.HOUR,0);
			forecastTime.set(Calendar.HOUR_OF_DAY,0);
			// Keyed by the full entity text, not the event key; a second row on the same day
			// replaces the first.
			HashMap<Calendar,Double> entityHash = forecastExecHash.get(execEntity);
			if(entityHash!=null)
				entityHash.put(forecastTime, new Double(exec));
			else{
				entityHash = new HashMap<Calendar,Double>();
				entityHash.put(forecastTime, new Double(exec));
				forecastExecHash.put(execEntity, entityHash);
			}
			
			
		}
	}
	/**
	 * Always reports one handled row.
	 */
	protected int handleData(Object[] ids, PerformanceData entityData) throws SQLException 
	{ 
		insertIntoRepTable(ids,entityData);
		return 1; 
	}
	
	protected void insertIntoRepTable(Object[] ids, PerformanceData entityData)throws SQLException
	{
		// The insert statement is prepared lazily, from the first data seen.
		if(repTableName == null && insertStmnt == null)
			prepareInsertStatement(entityData);
		entityData.first();
		while (entityData.next())
		{
			// Summary columns 1 to 3 hold entity name, counter name and counter value.
			String entName = (String) entityData.getSummaryDataObject(1,1);
			Timestamp time=entityData.getTimestamp();
			counterName=(String) entityData.getSummaryDataObject(1,2);
			Object counter = entityData.getSummaryDataObject(1,3);
			Event event=null;
			String entityParamValue=getParameterValue("entity");
			if(entityParamValue.equalsIgnoreCase("statement"))
			{
				Iterator<String>itor=eventsHash1.keySet().iterator();
				while (itor.hasNext())
				{
					String name=itor.next();
					if(entName.indexOf(name)!=-1)
					{
						event=eventsHash1.get(name);
						break;	
					}
				}
			}
			else
				event=eventsHash1.get(entName);
			// Only rows of entities with an event reach the report, and m_isEmpty is cleared only
			// by such a row.
			if(event==null)
				continue;
			m_isEmpty = false;
			// JDBC parameters are 1-based, array slots 0-based.
			int i=1;
			if (!isStoreToDB)
			{
				i=0;
				resultRow=new Object[numOfBindVars];
			}
			String eventName=event.m_name;
			Timestamp eventDate=event.m_date;
			String eventDesc="";
			if(!event.m_desc.equals(""))
				eventDesc = "("+event.m_desc+")";
			if (isStoreToDB)
			{
				insertStmnt.setObject(i++,ids[0]);
				insertStmnt.setObject(i++,entName);
				insertStmnt.setObject(i++,counterName);
				PWUtil.setTimestamp(insertStmnt,i++,time);
				insertStmnt.setObject(i++,counter);//original
				// The counter is repeated in the counter-at-time column only at the exact event
				// timestamp.
				if(eventDate.equals(time))
					insertStmnt.setObject(i++,counter);//counter_at_time
				else
					insertStmnt.setNull(i++,Types.NULL);//counter_at_time
				insertStmnt.setString(i++,eventName);//EVENT_NAME
				insertStmnt.setString(i++,eventDesc);//EVENT_DESCR
				// The database row gets no forecast column here; updateData fills COUNTER_FORECAST
				// later with an UPDATE.
				insertStmnt.setDouble(i++,0);//SAVED_EXEC_TIME
			}
			else
			{
				resultRow[i++]=ids[0];
				resultRow[i++]=entName;
				resultRow[i++]=counterName;
				resultRow[i++]=time;
				resultRow[i++]=counter;//original
				if(eventDate.equals(time))
					resultRow[i++]=counter;//counter_at_time
				else
					resultRow[i++]=null;//counter_at_time
				resultRow[i++]=null;//Counter_Forecast
				resultRow[i++]=eventName;//event_name
				resultRow[i++]=eventDesc;//event_description
				resultRow[i++]=null;//Saved_Execution_time
				// Gives every row time a 0 entry, which updateData later reads and adds to.
				if(!savedHashPlace)
					savedPerDayHash.put(resultRow[3], new Double(0));
			}
			if (isStoreToDB)
				insertStmnt.executeUpdate();
			else
				resultArray.add(resultRow);
		} 
		
	}

	/**
	 * Updates the Counter_Forecast column in the report table, or in the in-memory result rows. 
	 * @param data A HashMap with forecasting data. Keys are the entity names and values are lists with forecasting values.
	 * @throws SQLException
	 */
	private void updateData(HashMap<String,Object>data) throws SQLException
	{
		double allSavedForEntity=0;
		boolean equal;
		Iterator<String>entities=data.keySet().iterator();
		PreparedStatement pstm=null;
		try
		{
			// The table name comes straight from the table_name parameter, and rows are matched by
			// exact timestamp and instance name.
			if(isStoreToDB){
				pstm=m_connection.prepareStatement("UPDATE "+getParameterValue("table_name")+" SET COUNTER_FORECAST = ? WHERE DATA_TIMESTAMP = ? AND INSTANCE_NAME = ? ");
			}
			String currentEntity="";
			int entityPositionStart;
			// In database mode the loop walks the forecast entities; in memory mode it walks
			// resultArray rows from firstPos.
			while ((isStoreToDB && entities.hasNext())||(!isStoreToDB && firstPos<resultArray.size()))
			{
				if(isStoreToDB){
					currentEntity= entities.next();
					pstm.setString(3,currentEntity );
				}else{
					currentEntity=(String)((Object[])resultArray.get(firstPos))[1];
				}
				// Remembers the entity's first row, where the saved-time total is stored.
				entityPositionStart=firstPos;
				allSavedForEntity=0;
				ArrayList<?> entData=(ArrayList<?>)data.get(currentEntity);
				// An entity without forecast data moves one row forward.
				if(entData==null){
					firstPos++;
					continue;
				}
				Collections.sort(entData, new forecastSortComparator());
				for (int i=0; i<entData.size(); i++)
				{
					// Each forecast entry is a list of [Timestamp, Double], sorted above by time.
					double value = ((Double)((ArrayList<?>)entData.get(i)).get(1)).doubleValue();
					Timestamp date = (Timestamp)((ArrayList<?>)entData.get(i)).get(0);
					Calendar forecastTime = Calendar.getInstance();
					forecastTime.setTime(date);
					forecastTime.set(Calendar.MILLISECOND, 0);
					forecastTime.set(Calendar.MINUTE, 0);
					forecastTime.set(Calendar.SECOND, 0);
					forecastTime.set(Calendar.HOUR,0);
					forecastTime.set(Calendar.HOUR_OF_DAY,0);
					// Uses the day before the forecast day. Example: value 2.5 with a previous-day
					// count of 40 becomes 100; without an entry, or with no event query, the value
					// is kept.
					forecastTime.add(Calendar.DATE,-1);	
					if (isEvent)
					{
						double exec=1.0;
						HashMap<?,?> entHash=forecastExecHash.get(currentEntity);
								if (entHash!=null)
								{	
										Double ex=(Double)entHash.get(forecastTime);
										if (ex!=null)
											exec=ex.doubleValue();
								}			
							value=value*exec;								
				}
					if (!isStoreToDB)
					{
						equal=false;
						// Advances to the first row whose day is on or after that previous day.
						// Entity names are not checked, so rows must be grouped by entity and
						// ordered by time.
						while(firstPos<resultArray.size())
						{
							Timestamp current=(Timestamp)((Object[])resultArray.get(firstPos))[3];
							Calendar c=Calendar.getInstance();
							c.setTime(current);
							c.set(Calendar.MILLISECOND,0);
							c.set(Calendar. MINUTE, 0);
							c.set(Calendar.SECOND, 0);
							c.set(Calendar.HOUR,0);
							c.set(Calendar.HOUR_OF_DAY,0);
							if(c.getTime().getTime()>=forecastTime.getTime().getTime())
							{
								equal=true;
								break;
							}
							firstPos++;	
						}
						if (equal)
						{
							// The first forecast point copies the original counter into the
							// forecast column and adds nothing to the saved totals.
							if(i==0){
								((Object[])resultArray.get(firstPos))[6]=((Object[])resultArray.get(firstPos))[4];
								continue;
							}
							((Object[])resultArray.get(firstPos))[6]=new Double(value);
							// The original counter must be a Double or this cast fails; only
							// positive differences count toward the entity total, while
							// savedPerDayHash gets the signed difference.
							double savedForSession = ((Double)((Object [])resultArray.get(firstPos))[4]).doubleValue(); //the original time
							if (value - savedForSession>0)
								allSavedForEntity += value - savedForSession;
							if(!savedHashPlace)
							{
								savedPerDayHash.put(((Object [])resultArray.get(firstPos))[3],new Double((value - savedForSession)+savedPerDayHash.get(((Object [])resultArray.get(firstPos))[3]).doubleValue()));
							}
							
						}
					}
					else
					{
						pstm.setDouble(1,value);
						// The forecast timestamp is bound untruncated, so it must equal
						// DATA_TIMESTAMP exactly.
						PWUtil.setTimestamp(pstm,2,date);
						pstm.executeUpdate();
						
					}
			}
			if (isStoreToDB)
				continue;
			// Steps past the last matched row of this entity.
			firstPos++;
			String formatedSavedForEntity=new Double(allSavedForEntity).toString();
			// The whole part is read as hours and the fraction as part of an hour. Example: 2.75
			// gives minutes 45, seconds 0.
			Double minutesValue=new Double("0"+formatedSavedForEntity.substring(formatedSavedForEntity.indexOf(".")));
			int hours=new Double(allSavedForEntity).intValue();
			int minutes=new Double(minutesValue.doubleValue()*60).intValue();
			int seconds=new Double((minutesValue.doubleValue()*60-(int)(minutesValue.doubleValue()*60))*60).intValue();
			Timestamp ts=new Timestamp(0,0,0,hours,minutes,seconds,0);
			// Timestamp.toString ends in "02:45:00.0", so the slice keeps ":45:00", giving
			// "2:45:00".
			formatedSavedForEntity=hours+ts.toString().substring(ts.toString().indexOf(" ")+3,ts.toString().lastIndexOf("."));
			if(allSavedForEntity<0)
				formatedSavedForEntity="0:00:00";
			((Object [])resultArray.get(entityPositionStart))[9]=new String(formatedSavedForEntity);
		}
		// Later runs neither append nor update savedPerDayHash.
		savedHashPlace=true;
		}
		finally
		{
			// Commits even when an update failed, then closes the statement.
			m_connection.commit();
			if (pstm!= null) pstm.close();
		}
	}
	/**
	 * Clears summary results and completes the report data retrieval.
	 * @throws SQLException
	 * @see PeriReporter#clearSummaryResults()
	 */
	protected void postReportDataRetrieval() throws SQLException
	{
		clearSummaryResults();
		super.afterReportDataRetrieval();
	}
	
	/**
	 * Sets the completion algorithm with next value 1
	 * @param pr PerformanceRetriever whose completion Algorithm should be set 
	 */
	protected void setCompletionAlgorithm(PerformanceRetriever pr) {
		// With the constructor's setting, numberOfEntityIds+1 is 2.
		pr.setCompletionAlgorithmNextValue(1, 1, numberOfEntityIds+1, null);
	}
	/**
	 * Orders [Timestamp, ...] lists by time ascending, comparing the long difference by sign
	 * instead of casting it to int. equal is a separate helper, not an override of equals.
	 */
	static class forecastSortComparator implements Comparator<Object> {
	    public int compare(Object a1, Object a2) {
		long x=((Timestamp)((ArrayList<?>)a1).get(0)).getTime() - ((Timestamp)((ArrayList<?>)a2).get(0)).getTime();
		return (x<0) ? -1 : (x>0) ? 1 : 0;
	    }
	    public boolean equal (Object a1,Object a2)
	    {
		return((Timestamp)((ArrayList<?>)a1).get(0)).getTime()==((Timestamp)((ArrayList<?>)a2).get(0)).getTime(); 
	    }
	}
	 
	/**
	 * Holds the name, description and date of one event row; as an inner class, each instance
	 * refers to its reporter.
	 */
	public class Event
	{
		String m_name;
		String m_desc;
		Timestamp m_date;
		
		public Event(String name,String desc,Timestamp date)
		{
			m_name=name;
			m_desc=desc;;
			m_date=date;
		}
		
	}
	


}
