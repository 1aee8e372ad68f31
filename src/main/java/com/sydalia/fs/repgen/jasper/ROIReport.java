/*
 * Builds the data for the ROIMain design: a main data source with one row per page of an entity's
 * counters, plus daily points per entity and counter that include time saved. The query results
 * arrive as one list whose first element maps day timestamps to time saved, followed by the data
 * rows. buildDataSource removes that map, sorts the rows and walks them once, grouping by entity
 * and then by counter. setParameters derives the counters list before the base class sees the
 * parameters.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.repgen.RepGenException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ROIReport extends JasperReport {

	/**
	 * Column order matters because buildDataSource writes rows by index, with counter names
	 * starting at index 4.
	 */
	protected static final String[] mainDataSourceFields = new String[] {"INSTANCE_NAME", "PAGE", 
		"E1NAME", "E1DESC", "C1NAME", "C2NAME", "C3NAME", "C4SAVED", "ENTITY_MAP_ID"};
	protected static final String overtimeDataMapParam = "overtimeDataMap";	
	
    /**
     * Entity name to counter name to daily rows; registered as a report parameter before it is
     * filled.
     */
    private HashMap<String, HashMap<String, ArrayList<Object[]>>> overtimeDataMap = null;
	
	public ROIReport(String repName) {
		super(repName);
	}

	/**
	 * Sets the counters parameter according to the additionalCounters parameter
	 * 
	 * @param params
	 */
	@Override
	public void setParameters(Map<String, Object> params)
	{
        String coun = (String) params.get("additionalCounters");
       
        // Only the exact value 'F' keeps the single total-time counter; anything else adds the
        // average and an Exec counter when entity is 'statement' in any case, otherwise Vol.
        if(coun.equals("F")){
        	params.put("counters", "TotInOraTime");
        } else {
        	String exec ="Vol";
        	if(((String)params.get("entity")).equalsIgnoreCase("statement")){
        		exec="Exec";
        	}
        	params.put("counters", "TotInOraTime,AvgInOraTime," + exec);
        	exec="Exec";
        }
		
		// Runs last so the base class receives the derived counters entry.
		super.setParameters(params);
	}

	@Override
	protected void buildDataSource() throws RepGenException {
		super.buildDataSource();
		// Open-page lines: summary period, history period, and forecast probability only when
		// given.
		addToOpenPageDataSource(repDict.get("${ROIPeriod}", repParameters, null) 
				+ periodParameter("summaryPeriod", "lastNSummary", "lastNSummaryType"));
		final String history = periodHistoryParameter("lastNHistory", "lastNHistoryType");
		addToOpenPageDataSource(repDict.get("${ROIHistPeriod}", repParameters, null) 
				+ history + repDict.get("${ROIHistPeriod2}", repParameters, null));
		final String probabilityStr = getParameterValue("probability");
		if (probabilityStr != null)
			addToOpenPageDataSource(repDict.get("${FcstProbability}", repParameters, new Object[]{probabilityStr}));
		
		mainDataSource = new ReportDataSource(mainDataSourceFields);
		overtimeDataMap = new HashMap<String, HashMap<String, ArrayList<Object[]>>>();
		repParameters.put(overtimeDataMapParam, overtimeDataMap);
		
		// Element 0 of the results is the saved-time map, not a data row; removing it leaves only
		// data rows.
		HashMap<java.sql.Timestamp, Double> savedPerDay = (HashMap<java.sql.Timestamp, Double>)reportResults.get(0);
		reportResults.remove(0);		
        int size = 0;
		if (reportResults != null) {
        	// sort the data by entity name
			Collections.sort(reportResults, new SortComparator(new int[]{1}));
			size = reportResults.size();
		}
        String currentEntity = "";
        String currentCounter = "";
        HashMap<String, ArrayList<Object[]>> entityOvertimeDataMap = null;
        ArrayList<Object[]> overtimeData = null;
        Object[] dataRow = null;
        int currentPage = 1;
        // Counter names fill dataRow from index 4.
        int currentDataIdx = 4;
        String formatedSavedForEntity = "00:00:00";
        
        for(int k=0; k < size; k++) {
        	final Object[] row = (Object[])reportResults.get(k);
        	// A new entity starts a fresh overtime map and restarts page numbering at 1; the sort
        	// keeps each entity's rows together.
        	if (!currentEntity.equals(row[1])) {
        		currentEntity = (String)row[1];
        		entityOvertimeDataMap = new HashMap<String, ArrayList<Object[]>>();
        		overtimeDataMap.put(currentEntity, entityOvertimeDataMap);
        		
        		currentCounter = "";
        		dataRow = null;
        		currentPage = 1;
        		currentDataIdx = 4;
        	}
        	// A change of counter name opens a new list, so a counter whose rows are not
        	// contiguous has its earlier list replaced in entityOvertimeDataMap.
        	if (!currentCounter.equals(row[2])) {
            	currentCounter = (String)row[2];
            	// A page row opens when a counter arrives with no row open; it holds entity, page
            	// number, name and a description joined from two columns.
            	if (dataRow == null) {
            		dataRow = new Object[mainDataSourceFields.length];
            		dataRow[0] = currentEntity;
            		dataRow[1] = new Integer(currentPage++);
                	dataRow[2] = row[7];
            		dataRow[3] = row[8] + 
            			repDict.get("${ROITimePrmt}", repParameters, null)  + row[9];
            		
            		// Calculate the total saving time
            		int totalSaveCal = 0;
           			// The sum starts at the first row of the whole sorted list, not the current
           			// entity's, and walks forward until a row repeats that first timestamp; rows
           			// after the first add only positive daily values.
           			String firstTimeStamp = ((Object[])reportResults.get(totalSaveCal))[3].toString();
           			double totalTimeSaved = savedPerDay.get(((Object[])reportResults.get(totalSaveCal))[3]);
           			while (++totalSaveCal < size) {
           				if (firstTimeStamp.equals(((Object[])reportResults.get(totalSaveCal))[3].toString()))
           					break;
           				
           				Object[] inRow = (Object[])reportResults.get(totalSaveCal);
                		if (savedPerDay.get(inRow[3]) > 0)
                			totalTimeSaved += savedPerDay.get(inRow[3]);
           			}
           			// The saved total is read as hours; for example, 2.5 gives a fraction of 0.5,
           			// so 2 hours, 30 minutes and 0 seconds.
           			formatedSavedForEntity = new Double(totalTimeSaved).toString();
           			Double minutesValue = new Double("0"+formatedSavedForEntity.substring(formatedSavedForEntity.indexOf(".")));
           			int hours = new Double(totalTimeSaved).intValue();
           			int minutes = new Double(minutesValue * 60 ).intValue();
           			int seconds = new Double(( minutesValue * 60 - (int)(minutesValue * 60) ) * 60 ).intValue();
           			Timestamp ts = new Timestamp( 0,0,0,hours,minutes,seconds,0 );
           			// The substring starts after the Timestamp's own hour digits and ends before
           			// the fraction, leaving ':mm:ss'. Prefixing the computed hours allows totals
           			// past 23, so 2.5 becomes '2:30:00'.
           			formatedSavedForEntity = hours + ts.toString().substring( ts.toString().indexOf(" ") + 3, ts.toString().lastIndexOf(".") );
        			
           			dataRow[7] = formatedSavedForEntity; 
           			
           			// The row is inserted before its counter slots are set; they are written into
           			// the same array afterwards.
           			mainDataSource.insert(dataRow);
            	}
            	dataRow[currentDataIdx++] = currentCounter;         	    // cntname
            	// Once index 7 is written the row is closed, so a fifth counter opens a new row
            	// with the next page number.
            	if (currentDataIdx == mainDataSourceFields.length - 1) {
            		dataRow = null;
            		currentDataIdx = 4;
            	}
            	overtimeData = new ArrayList<Object[]>();
            	entityOvertimeDataMap.put(currentCounter, overtimeData);
        	}
        	// Each daily point holds the timestamp, three values from columns 4 to 6, and that
        	// day's saved time from the map.
        	overtimeData.add(new Object[]{row[3], row[4], row[5], row[6], savedPerDay.get(row[3])});
        }
	}
	

	
    /** 
     * get period string in form '# day(s)', '# week(s)', or '# month(s)'
     * @return String
     */	
	protected String periodHistoryParameter(String lastNParamName, String lastNTypeParamName) {
		// lastN must be an integer string, and a value of 1 picks the singular key; for example, 3
		// with 'Weeks' gives '3 ' plus the ${Weeks} text.
		final int lastN = Integer.parseInt(getParameterValue(lastNParamName));
		final String lastNType = getParameterValue(lastNTypeParamName);
		String label = "";
		if (lastNType.equals("Days")) {
			label = String.valueOf(lastN) + " "
					+ repDict.get(
							lastN == 1 ? "${Day}"
									: "${Days}", repParameters, null);
			return label;
		}

		if (lastNType.equals("Weeks")) {
			label = String.valueOf(lastN) + " "
					+ repDict.get(
							lastN == 1 ? "${Week}" : "${Weeks}", repParameters,
							null);
			return label;
		}

		// Any type other than Days or Weeks is labelled in months.
		label = String.valueOf(lastN)
				+ " "
				+ repDict.get(lastN == 1 ? "${Month}"
						: "${Months}", repParameters, null);
		return label;
	
	}
	
	@Override
	protected void releaseResources() {
		// Drops the per-entity map before the base class releases its own resources.
		overtimeDataMap = null;
		super.releaseResources();
	}

	@Override
	protected String getDesignName() {
		return "ROIMain";
	}
	
}
