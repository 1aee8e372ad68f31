/*
 * Turns one list of result rows into the data sources and parameters of the availability report.
 * Rows tagged "summary:" go into the summary data source, and rows tagged "event:" go into
 * per-entity event data sources. All other rows are grouped by instance and entity into main data
 * source rows, per-entity overtime series and one summary row per entity. A second pass turns
 * those summary rows into per-instance rows with each entity's hour-weighted average availability
 * and a link flag. Overtime data is dropped for entities that are not links. The maps are put into
 * repParameters before the pass and filled in place.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.repgen.RepGenException;
import com.sydalia.fs.util.ForesightLogger;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class AvailReport extends JasperReport {

	protected static final String isApptierRepParam = "isApptierRep"; 
	protected static final String isEntityRepParam = "isEntityRep"; 
	
	protected static final String overtimeDataMapParam = "overtimeDataMap";
	protected static final String eventsDataSourceMapParam = "eventsDataSourceMap";
	protected static final String summaryDataSourceParam = "summaryDataSource";
	protected static final String instLevelDataSourceMapParam = "instLevelDataSourceMap";
	
	protected static final String[] mainDataSourceFields = new String[] {
		"CONTAINER_NAME",
		"NAME",
		"ENTITY_MAP_ID"		
	};
	
	protected static final String[] eventsDataSourceFields = new String[] {
		"FROM",
		"UNTIL",
		"TYPE",
		"DESCRIPTION"		
	};
	
	protected static final String[] summaryDataSourceFields = new String[] {
		"dummy",
		"INSTANCE",
		"ALL_ENT",
		"PROBLEM_ENT",		
		"AVAILBILITY"
	};	

	protected static final String[] instLevelDataSourceFields = new String[] {
		"NAME",
		"AVG_AVAIL",
		"MIN_AVAIL",
		"THRESHOLD",
		"IS_LINK"						
	};

	protected int instIdIdx = 0;
	protected int entIdIdx = 1;
	
	protected int instNameIdx = 4;
	protected int entNameIdx = 5;

	protected int timestampIdx = 2;
	protected int minAvailIdx = 3;
	
	/**
	 * Shares column 0 with instIdIdx: tagged rows carry their tag there, data rows the instance
	 * id.
	 */
	protected int isEventIdx = 0;
	
	protected int thresholdIdx = 6;
	protected int availIdx = 7;
	protected int unknownIdx = 8;
	protected int hourCntdx = 9;
	
	public AvailReport(String repName) {
		super(repName);
	}
	
	protected void buildDataSource() throws RepGenException {
		super.buildDataSource();

		String repEvents = getParameterValue("unavailEv");
		// The comma-separated event types are trimmed, translated and joined with ", " into the
		// open-page text.
		if ((repEvents != null) && (repEvents.trim().length() > 0)) {
			String evTypes = "";
			String type;
			StringTokenizer st = new StringTokenizer(repEvents, ","); 
			while (st.hasMoreTokens()) {
				type = st.nextToken().trim();
				if (evTypes.length() > 0) {
					evTypes += ", ";
				}
				evTypes += repDict.getTranslatedStr(type);
			}
			addToOpenPageDataSource(repDict.get("${RepEvOnly}", repParameters, new Object[] {evTypes}));
		}
		
        mainDataSource = new ReportDataSource(mainDataSourceFields);

		HashMap<String, Object> overtimeDataMap = new HashMap<String, Object>();
		repParameters.put(overtimeDataMapParam, overtimeDataMap);		

		HashMap<String, Object> rankingDataSourceMap = new HashMap<String, Object>();
		repParameters.put("rankingDataSourceMap", rankingDataSourceMap);		
		
		HashMap<String, Object> instLevelDataSourceMap = new HashMap<String, Object>();
		repParameters.put(instLevelDataSourceMapParam, instLevelDataSourceMap);		
		
		HashMap<String, Object> eventsDataSourceMap = new HashMap<String, Object>();
		repParameters.put(eventsDataSourceMapParam, eventsDataSourceMap);
		
        ReportDataSource summaryDataSource = new ReportDataSource(summaryDataSourceFields);

        repParameters.put(summaryDataSourceParam, summaryDataSource);
		
		// The flag is true for the Apptier entity and false otherwise.
		if (getParameterValue("entity").equals("Apptier")) {
			repParameters.put(isApptierRepParam, Boolean.TRUE);
		} else {
			repParameters.put(isApptierRepParam, Boolean.FALSE);
		}
		
		// Entity report means the entity is neither "Instance" nor "Apptier".
		boolean isEntityRep = true;
		if (getParameterValue("entity").equals("Instance") || getParameterValue("entity").equals("Apptier")) {
			isEntityRep = false;
		}
		repParameters.put(isEntityRepParam, new Boolean(isEntityRep));
		
		String currentInstance = "";
		Object currentInstanceId =  "";

		String currentEntity = "";
		Object currentEntityId = "";
		
		ArrayList<Object[]> availabilityInfo = null;
		ArrayList<Object[]> unavailabilityInfo = null;
		
		Double threshold = null;
		
		Object[] currentSummaryRow = null;
		
		ArrayList<Object[]> summaryResults = new ArrayList<Object[]>();
		
		Iterator it = reportResults.iterator();
		while (it.hasNext()) {
		    Object[] row = (Object[])it.next();
		    
		    if (row[isEventIdx].equals("summary:")) {
		    	summaryDataSource.insert(row);
		    	continue;
		    }
		    
		    if (row[isEventIdx].equals("event:")) {
		    	// Events are keyed by columns 2 and 3 joined with "_".
		    	String name = row[2] + "_" + row[3];
		    	ReportDataSource evDataSource = (ReportDataSource)eventsDataSourceMap.get(name);
		    	if (evDataSource == null) {
		    		evDataSource = new ReportDataSource(eventsDataSourceFields);
		    		eventsDataSourceMap.put(name, evDataSource);
		    	}
				// Event row: formatted from and until times from columns 4 and 5, type from column
				// 1, description from column 6.
				evDataSource.insert(new Object[] {dateTimeFormat.format((Date)row[4]), dateTimeFormat.format((Date)row[5]), row[1], row[6]});
		    	continue;
		    }
		    
		    
		    // Grouping compares only with the previous row, so each instance's and entity's rows
		    // must be consecutive; a new instance also resets the entity so that its first row
		    // always starts a new entity.
		    if (!currentInstanceId.equals(row[instIdIdx])) {
		    	if (!this.isInstanceRep) {
		    		currentInstance = formatInstanceName((String)row[instNameIdx]);		    		
		    	} else {
			    	currentInstance = (String)row[instNameIdx];
		    	}
		    	currentInstanceId = row[instIdIdx];
		    	currentEntity = "";
		    	currentEntityId = "";
		    }

		    if (!currentEntityId.equals(row[entIdIdx])) {
		    	// formatInstanceName applies to the instance name in entity reports and to the
		    	// entity name in instance reports.
		    	if (isInstanceRep) {
		    		currentEntity = formatInstanceName((String)row[entNameIdx]);		    		
		    	} else {
					currentEntity = (String)row[entNameIdx];
		    	}
				currentEntityId = row[entIdIdx];
				// The entity's first row supplies the threshold used for all of its points.
				threshold = (Double)row[thresholdIdx];
				
				availabilityInfo = new ArrayList<Object[]>();
				unavailabilityInfo = new ArrayList<Object[]>();
				
				// The summary row copies columns 0 to 6, swaps in the display names, and starts
				// minimum availability at 100 so that the first sample can lower it.
				currentSummaryRow = new Object[row.length];
				summaryResults.add(currentSummaryRow);
				
				for (int i=0; i<=thresholdIdx; i++) {
					currentSummaryRow[i] = row[i];
				}
				currentSummaryRow[instNameIdx] = currentInstance;
				currentSummaryRow[entNameIdx] = currentEntity;
				currentSummaryRow[minAvailIdx] = new Double(100);
				
				Integer entityId = new Integer(createEntityMapping(row[instIdIdx], row[entIdIdx], (String)row[instNameIdx], (String)row[entNameIdx]));
												
				mainDataSource.insert(new Object[] {currentInstance, currentEntity, entityId});
				
				// Overtime entry keyed "instance_entity": {{availabilityInfo, 100.0},
				// unavailabilityInfo}; the lists are added to as later rows arrive.
				overtimeDataMap.put(currentInstance + "_" + currentEntity, 
									new Object[] {new Object[] {availabilityInfo, new Double(100)},
													unavailabilityInfo});

		    }
//		    [(0)InstId, (1)EntId, (2)Timestamp, (3)Unavailable Entities, (4)Instance Name, (5)Entity Name, (6)Availability Threshold, (7)Availability, (8)Unknown, (9)Group count]
			Double available = (Double)row[availIdx];
		    // Values above 100 are logged and clamped to 100.
		    if (available > 100) {
		    	ForesightLogger.log(ForesightLogger.WARN, "2520246", "Avilability data was more then 100");
				available = new Double(100);
		    } 
			Double unknown = (Double)row[unknownIdx];
			Double hourCnt = (Double)row[hourCntdx];
			Timestamp time = (Timestamp)row[timestampIdx];
			
			availabilityInfo.add(new Object[] {time,
												available, 
												unknown, 
												threshold});

			// Unavailable hours per day: 24 * (100 - (available + unknown)) / 100, e.g. 90 and 5
			// give 1.2.
			unavailabilityInfo.add(new Object[] {time,												
											new Double(24 * (100- (available + unknown))/100)});

			if (((Double)currentSummaryRow[minAvailIdx]).doubleValue() > available) {
				currentSummaryRow[minAvailIdx] = available;
			}
			// Availability is summed weighted by hour count, e.g. 90 over 10 hours and 100 over 2
			// hours give 1100 over 12 hours.
			currentSummaryRow[availIdx] = new Double((currentSummaryRow[availIdx] == null ? 0 : ((Double)currentSummaryRow[availIdx]).doubleValue()) + (available) * hourCnt);
			currentSummaryRow[unknownIdx] = new Double(0);
			currentSummaryRow[hourCntdx] = new Double((currentSummaryRow[hourCntdx] == null ? 0 : ((Double)currentSummaryRow[hourCntdx]).doubleValue()) + hourCnt);
		}

		// Entity reports with summary rows start at level 3; all others start at level 2.
		if (isEntityRep && !summaryDataSource.isEmpty()) {
			repParameters.put("startLevel", new Integer(3));
		} else {
			repParameters.put("startLevel", new Integer(2));
		}
		
//		create summary rows for instances
		
		it = summaryResults.iterator();


		currentInstance = "";
		ReportDataSource instLevelDataSource = null;
		
		while (it.hasNext()) {
			Object[] row = (Object[])it.next();
			// A new instance-level data source starts whenever the display instance name changes;
			// a name that comes back later replaces its earlier map entry.
			if (!currentInstance.equals(row[instNameIdx])) {
				currentInstance = (String)row[instNameIdx];
				instLevelDataSource = new ReportDataSource(instLevelDataSourceFields);
				instLevelDataSourceMap.put(currentInstance, instLevelDataSource);
			}
			
			Double available = (Double)row[availIdx];

			Double hourCnt = (Double)row[hourCntdx];
			
			// Weighted sum over total hours, e.g. 1100 / 12 ≈ 91.67.
			double avgAvailability = available/hourCnt;
			
			Object[] instLevelRow = new Object[instLevelDataSourceFields.length];
			instLevelRow[0] = row[entNameIdx];
			instLevelRow[1] = new Double(avgAvailability);
			String thresholdFilter = getParameterValue("thresholdFilter");

			// An entity is a link when there is no filter, the filter is "F", or its minimum fell
			// below its threshold, e.g. a minimum of 85 against a threshold of 90; non-link
			// entities lose their overtime data.
			boolean isLink = ((thresholdFilter == null) || (thresholdFilter.equals("F")) || ((Double)row[minAvailIdx]).doubleValue() < ((Double)row[thresholdIdx]).doubleValue()) ;
			
			if (!isLink) {
				overtimeDataMap.remove(currentInstance + "_" + row[entNameIdx]);
			}
			
			instLevelDataSource.insert(new Object[] {row[entNameIdx], new Double(avgAvailability), row[minAvailIdx], row[thresholdIdx], new Boolean(isLink)});
		}
	
	}
	
	protected String getDesignName() {
		return "AvailabilityMain";
	}
	
}
