/*
 * Condenses availability results into one output row per instance: the instance's own
 * availability, plus a count and an average availability for up to three entity types. Results are
 * first sorted by instance id, then by entity type. A running sum and count are kept for each type
 * group and written into the instance's row when the type changes and once more after the loop.
 * Type names are given slots 1 to 3 in the order first seen, across all instances. Each newly seen
 * name is published as report parameter entityType1 to entityType3.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.repgen.RepGenException;

import java.util.Collections;
import java.util.Iterator;

public class AvailOverviewReport extends JasperReport {

	/**
	 * Column 0 is the instance and column 1 its availability; type slot k writes its count to
	 * column 2k and its average to 2k + 1.
	 */
	protected static final String[] mainDataSourceFields = new String[] {
		"INSTANCE",
		"INST_AVAIL",
		"ENT_NUM1",
		"ENT_AVAIL1",
		"ENT_NUM2",
		"ENT_AVAIL2",
		"ENT_NUM3",
		"ENT_AVAIL3"		
	};
	
	protected static final String entityTypeParam = "entityType";
	
	protected int instIdIdx = 1;
	protected int entTypeIdx = 0;
	protected int availIdx = 2;	
	
	public AvailOverviewReport(String repName) {
		super(repName);
	}
	
	protected void buildDataSource() throws RepGenException {
		super.buildDataSource();

        mainDataSource = new ReportDataSource(mainDataSourceFields);
		
		String currentInstance = "";
		Object currentInstanceId = "";
		
		String currentEntType = "";
		String prevEntType = "";
		
		Object[] currentInstanceRow = null;
		
		double sumAvail = 0;
		int entNum = 0;

		int entTypeId = 0;
		
		String[] entTypeNames = new String[3];

//		sort, instance result is first		
		Collections.sort(reportResults, new SortComparator(new int[] {instIdIdx, entTypeIdx}));
		
		Iterator it = reportResults.iterator();
        while (it.hasNext()) {
		    Object[] row = (Object[])it.next();
		    
		    // A new instance clears currentEntType so that the check below sees a change and
		    // starts a new output row; prevEntType keeps the finished group's type so its totals
		    // are still flushed unless it was "Instance".
		    if (!row[instIdIdx].equals(currentInstanceId)) {
		    	currentInstanceId = row[instIdIdx];
		    	currentInstance = formatInstanceName((String)row[instIdIdx]);
				prevEntType = currentEntType;
		    	currentEntType = "";
		    }
		    if (!row[entTypeIdx].equals(currentEntType)) {
//		    	write sum and num
		    	if ((entTypeId != 0) && !currentEntType.equals("Instance") && !prevEntType.equals("Instance")) {
		    		currentInstanceRow[entTypeId*2] = new Integer(entNum);
		    		currentInstanceRow[entTypeId*2 + 1] = new Double(sumAvail/entNum);
		    	}
		    	
		    	// An empty current type marks a new instance; the row is inserted at once and then
		    	// filled in place.
		    	if (currentEntType.equals("")) {
			    	currentInstanceRow = new Object[mainDataSourceFields.length];
			    	currentInstanceRow[0] = currentInstance;
			    	mainDataSource.insert(currentInstanceRow);
		    		entTypeId = 0;
		    	}
					
				prevEntType = "";
				currentEntType = (String)row[entTypeIdx];
				
		    	sumAvail = 0;
		    	entNum = 0;
		    	
		    	// The "Instance" row gives the instance availability directly and skips the
		    	// accumulation below.
		    	if (currentEntType.equals("Instance")) {
		    		currentInstanceRow[1] = row[availIdx];
		    		continue;
		    	}
		    	
		    	// Slots are assigned in the order first seen and shared by every instance, e.g.
		    	// types "A" then "B" give A columns 2 and 3 and B columns 4 and 5; any fourth
		    	// distinct type falls to slot 0.
		    	if (entTypeNames[0] == null) {
			    	entTypeNames[0] = currentEntType;
			    	entTypeId = 1;
			    	repParameters.put(entityTypeParam + entTypeId, currentEntType);
		    	} else if (entTypeNames[0].equals(currentEntType)) {
		    		entTypeId = 1;
		    	} else if (entTypeNames[1] == null) {
		    		entTypeNames[1] = currentEntType;
			    	entTypeId = 2;
			    	repParameters.put(entityTypeParam + entTypeId, currentEntType);
		    	} else if (entTypeNames[1].equals(currentEntType)) {
		    		entTypeId = 2;
		    	} else if (entTypeNames[2] == null) {
		    		entTypeNames[2] = currentEntType;
			    	entTypeId = 3;
			    	repParameters.put(entityTypeParam + entTypeId, currentEntType);
		    	} else if (entTypeNames[2].equals(currentEntType)) {
		    		entTypeId = 3;
		    	} else {
		    		entTypeId = 0;
		    	}
		    }
    		// The average is sum over count, e.g. values 90 and 100 give count 2 and average 95.
    		entNum++;
    		sumAvail += ((Double)row[availIdx]).doubleValue();
		}
        
//	    	write sum and num
    	if (!currentEntType.equals("Instance") && (entTypeId > 0) && (entTypeId <= 3)) {
	    	currentInstanceRow[entTypeId*2] = new Integer(entNum);
	    	currentInstanceRow[entTypeId*2 + 1] = new Double(sumAvail/entNum);
    	}
	}
	
	protected String getDesignName() {
		return "AvailabilityOverview";
	}
	
}
