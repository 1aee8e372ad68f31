/*
 * Builds the data for a profile report that ranks entities within instances by counter and shows
 * them as heat matrices, ranking tables and charts. setParameters must run first: it reads the
 * top-N limit, the number of entity id columns (which fixes where each field sits in a result row)
 * and the counter groups. buildDataSource then walks the query results of all counter groups in
 * step. It fills per-instance heat rows, rank lists, per-entity over-time chart series and
 * per-counter summary rows. Afterwards it ranks the instance totals, lays the rank lists out as
 * tables, builds each instance's page index and fills the summary charts, all handed to the report
 * through repParameters and cleared again by releaseResources.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.repgen.RepGenException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class ProfileReport extends JasperReport {

	/**
	 * Entities whose rank for a counter is above this value are left out of the heat rows, rank
	 * lists and summary totals; it is set from the topNentities parameter.
	 */
	protected int m_topN = 0;

	// Result row column indexes; recalculated in setParameters from numEntityIds
	protected int numEntityIds = 2;
	/**
	 * The instance id and entity id always sit in the first two columns; only the later indexes
	 * move with numEntityIds.
	 */
	protected int instIdIdx = 0;
	protected int entIdIdx = 1;	
	protected int instNameIdx = 4;
	protected int entNameIdx = 5;
	protected int counterGrpIdx = 6;
	protected int timestampIdx = 2;
	protected int dataIdx = 7;
	
	protected final static String instNameField = "inst_name";
	protected final static String entNameField = "ent_name";
	protected final static String timestampField = "timestamp";		
	protected final static String entRankField = "ent_rank";
	
	protected final static String[] mainDataSourceFields = { "INSTANCE_NAME" };
	/**
	 * NAME followed by three blocks of six: C holds the negated rank used for colouring, H the
	 * rank text and L the base rank text. With fewer than six counters only the last numOfCounters
	 * columns of each block are used, e.g. three counters fill C4-C6, H4-H6 and L4-L6.
	 */
	protected final static String[] heatDataSourceFields = {"NAME", "C1", "C2", "C3", "C4", "C5", "C6", "H1", "H2", "H3", "H4", "H5", "H6", "L1", "L2", "L3", "L4", "L5", "L6"};	
	/**
	 * One row per summary or details page of an instance; ENTITY_MAP_ID holds the number returned
	 * by createEntityMapping for the entity.
	 */
	protected final static String[] instanceLevelDataSourceFields = {"COUNTER_TYPE", "SUMMARY_PAGE", "TITLE1", "TITLE2", "NAME", "DETAILS_PAGE", "ENTITY_MAP_ID"};
	protected final static String instanceLevelDataSourceMapParam = "instanceLevelDataSourceMap";
	protected final static String chartDataMapParam = "chartDataMap";
	protected final static String overtimeChartsListParam = "overtimeChartsList";

	protected ReportDataSource summaryHeatDataSource = null;
	protected HashMap<String, ReportDataSource> detailedHeatDataSourceMap = null;
	/**
	 * Instance name to counter name to {rank, entity} pairs; after the main loop each list is
	 * replaced by a ReportDataSource laid out for display, so the value type changes partway
	 * through buildDataSource.
	 */
	protected HashMap<String, Map<String, ArrayList<Object[]>>> rankingDataSourceMap = null;
	protected HashMap<Object, ReportDataSource> instanceLevelDataSourceMap = null;
	/**
	 * Instance name to entity name to a map of chart id to {definition, left series, right
	 * series}; per-counter summary charts are added later under keys starting with "instance:".
	 */
	protected HashMap<String, HashMap<String, Object>> chartDataMap = null;
	/**
	 * One list of counter names per cntGrp parameter, in parameter order; a list's position plus
	 * one is the group number carried in result rows.
	 */
	protected ArrayList<ArrayList<String>> groupCntrs;
	/**
	 * Unformatted instance name to a map of entity name to entity id, filled when an entity first
	 * gets chart data.
	 */
	protected HashMap<Object, Object> allEntitiesMap = null;
			
	public ProfileReport(String repName) {
		super(repName);
	}

	@Override
	public void setParameters(Map<String, Object> params) {

		super.setParameters(params);		

		// parseInt throws on a missing or non-numeric topNentities, so this parameter is required.
		m_topN = Integer.parseInt(getParameterValue("topNentities"));
		setHeatMatrixParams(m_topN, false);
		
		String numEntityIdsParamS = getParameterValue("numEntityIds");
		if (numEntityIdsParamS != null) {
			numEntityIds = Integer.parseInt(numEntityIdsParamS);
		}
		// With the default of 2 id columns this gives timestamp 2, instance name 4, entity name 5,
		// group 6 and data from 7; with 3 it gives 3, 5, 6, 8 and 9.
		instNameIdx = 2 + numEntityIds;	
		entNameIdx = instNameIdx + 1;
		timestampIdx = numEntityIds;		
		counterGrpIdx = instNameIdx + numEntityIds;
		dataIdx = counterGrpIdx + 1;
				
		groupCntrs = new ArrayList<ArrayList<String>>();
		// Reads cntGrp1, cntGrp2 and so on, stopping at the first missing number, so a gap ends
		// the list. Each comma-separated token must have the counter name before a space, or
		// substring throws. Names not in counterIds are dropped, and a group that ends up empty
		// still keeps its position.
		for (int i = 1;; i++) {
			String cntGrp = getParameterValue("cntGrp" + i);
			if (cntGrp == null) {
				break;
			}		
			ArrayList<String> currentGroupCntrs = new ArrayList<String>(); 
			groupCntrs.add(currentGroupCntrs);
			StringTokenizer st = new StringTokenizer (cntGrp, ",");
			while (st.hasMoreTokens()) {
				String cntIdxs = st.nextToken().trim();
				String cntName = cntIdxs.substring (0, cntIdxs.indexOf(' '));
				if (counterIds.containsKey(cntName)) {
					currentGroupCntrs.add(cntName);
				}
			}
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void buildDataSource() throws RepGenException {

		super.buildDataSource();

		/* Adding paramters for Open page summary */
		addToOpenPageDataSource(repDict.get("${TopN}", repParameters, null));
		// The open page gets the top-N line and the period line, plus a filter line only when a
		// non-zero minimum total time is set.
		addToOpenPageDataSource(repDict.get("${TopNPeriod}", repParameters, null) + periodParameter("summaryPeriod", "lastNSummary", "lastNSummaryType"));
		String minTotTime = getParameterValue("min_total_time");
		if (minTotTime != null && !minTotTime.equals("0"))
			addToOpenPageDataSource(repDict.get("${ExpTotTimeFltr}", repParameters, new Object[] { minTotTime }));

		// One row is inserted per instance name, when that name is first met.
		mainDataSource = new ReportDataSource(mainDataSourceFields);
		
		detailedHeatDataSourceMap = new HashMap<String, ReportDataSource>();			
		repParameters.put("detailedHeatDataSourceMap", detailedHeatDataSourceMap);
		summaryHeatDataSource = new ReportDataSource(heatDataSourceFields);
		repParameters.put("summaryHeatDataSource", summaryHeatDataSource);
		
		rankingDataSourceMap = new HashMap<String, Map<String, ArrayList<Object[]>>>();
		repParameters.put("rankingDataSourceMap", rankingDataSourceMap);
		
		instanceLevelDataSourceMap = new HashMap<Object, ReportDataSource>();			
		repParameters.put(instanceLevelDataSourceMapParam, instanceLevelDataSourceMap);
		
		chartDataMap = new HashMap<String, HashMap<String, Object>>();
		repParameters.put(chartDataMapParam, chartDataMap);
		
		allEntitiesMap = new HashMap<Object, Object>();

		HashMap<String, HashMap<String, Object>> entityIdMap = new HashMap<String, HashMap<String, Object>>();
		
		ArrayList<String>[] resultDataSourceFields = new ArrayList[groupCntrs.size()];
		ReportDataSource[] resultDataSource = new ReportDataSource[groupCntrs.size()];
		// one summary data source per counter
		ReportDataSource[] summaryResultDataSource = new ReportDataSource[m_counters.size()];
		
		// Each group gets its own view of reportResults with that group's field list. Each
		// counter's summary source uses the field list of the group that holds the counter.
		for (int i = 0; i < groupCntrs.size(); i++) {
			resultDataSourceFields[i] = getResultDataSourceFields(i + 1);
			resultDataSource[i] = new ReportDataSource(reportResults, resultDataSourceFields[i]);
			ArrayList<String> cntGrp = groupCntrs.get(i);
			for (int c = 0; c < cntGrp.size(); c++) {
				int cntId = counterIds.get(cntGrp.get(c)).intValue();
				summaryResultDataSource[cntId] = new ReportDataSource(new ArrayList<Object>(), resultDataSourceFields[i]);
			}

		}
		
		String currentInstance = "";
		String currentEntity = "";
		
		Object currentInstanceId = "";
		Object currentEntityId = "";		
		String currentCounterGrp = "";
		ArrayList<String> currentGrpCntrs = null;
		int currentCounterGrpIdx = 0;
		
		ReportDataSource currentDetailedHeatDataSource = null;			
		Map<String, Object[]> detailedHeatMatrixMap = new HashMap<String, Object[]>();
		Map<String, Object[]> summaryHeatMatrixMap = new HashMap<String, Object[]>();
		Map<String, ArrayList<Object[]>> currentRankingDataSourceMap = null;
		Object[][] currentSummaryRow = new Object[m_counters.size()][];
		HashMap<String, Object> instanceChartDataMap = null;
		HashMap<String, Object> instanceEntityIdMap = null;
		
		HashMap<Integer, Object[]> entityOvertimeData = null;
		HashSet<Integer> skippedCharts = new HashSet<Integer>();
		
		int rankIdxStart = 0;
		int isInSummaryIdx = 0;
		
		@SuppressWarnings("unchecked")
		ArrayList<ChartDefinition>[] reportCounterCharts = new ArrayList[m_counters.size()];
		boolean cntLink = true;
		// cntLink stays true only if every counter has at least one chart configured.
		for (int i = 0; i < m_counters.size(); i++) {
			reportCounterCharts[i] = ChartDefinition.getCharts(getParameterValue(m_counters.get(i) + "-charts"), repDict, repParameters);
			if (reportCounterCharts[i].size() == 0) {
				cntLink = false;				
			}
		}
		repParameters.put("cntLink", new Boolean(cntLink));
		
		@SuppressWarnings("unchecked")
		ArrayList<ChartDefinition>[] reportGroupCharts = new ArrayList[groupCntrs.size()];
				
		ArrayList<ChartDefinition> overtimeChartsList = new ArrayList<ChartDefinition>();
		repParameters.put("overtimeChartsList", overtimeChartsList);
		HashSet<Integer> includedCharts = new HashSet<Integer>();
		// Merges the over-time charts of all non-empty groups into one list without repeated ids;
		// a group with no counters leaves a null entry in reportGroupCharts.
		for (int i = 0; i < groupCntrs.size(); i++) {
			if (groupCntrs.get(i).size() > 0) {
				ArrayList<ChartDefinition> overtimeCharts = ChartDefinition.getCharts(	getParameterValue("cntGrpCharts" + (i + 1)), repDict, repParameters);
				reportGroupCharts[i] = overtimeCharts;
				for (int j = 0; j < overtimeCharts.size(); j++) {
					ChartDefinition chart = overtimeCharts.get(j);
					if (!includedCharts.contains(chart.getId())) {
						overtimeChartsList.add(chart);		
						includedCharts.add(chart.getId());
					}
				}
			}
		}
		
		try {
			// Group 0's source drives the loop and the others are advanced with it, so all group
			// sources must stay on the same row index. The row is read from the previous row's
			// group until a group change re-reads it.
			while (resultDataSource[0].next()) {
				//Move all other data sources
				for (int i = 1; i < groupCntrs.size(); i++) {
					resultDataSource[i].next();
				}
				
				Object[] row = resultDataSource[currentCounterGrpIdx].getRow();
				// A row with neither entity id nor timestamp is an instance total. Its per-counter
				// value pairs go into the H and L columns of the instance's summary heat row and
				// are replaced by positions after the loop.
				if (row[entIdIdx] == null && row[timestampIdx] == null) { //total summary row
					String instance = formatInstanceName((String) row[instNameIdx]);
					Object[] heatMatrixRow = null;
					if (summaryHeatMatrixMap.containsKey(instance))	{
						heatMatrixRow = summaryHeatMatrixMap.get(instance);
					}
					else {
						heatMatrixRow = new Object[heatDataSourceFields.length];						
						heatMatrixRow[0] = instance;
						summaryHeatMatrixMap.put(instance, heatMatrixRow);
					}
					for (int c = 0; c < m_counters.size(); c++) {							
						heatMatrixRow[heatDataSourceFields.length - 6 - numOfCounters + c] = row[dataIdx + c*2];
						heatMatrixRow[heatDataSourceFields.length - numOfCounters + c] = row[dataIdx + c*2 + 1];
					}

					continue;
				}

				// Rows must arrive grouped by instance, then group, then entity, because each
				// level is detected only by comparing with the previous row. A new instance clears
				// the group and entity, so both register as changed.
				if (!currentInstanceId.equals(row[instIdIdx])) {					
					if (!isInstanceRep) {
						currentInstance = formatInstanceName((String) row[instNameIdx]);
					} else {
						currentInstance = (String) row[instNameIdx];
					}
					currentInstanceId = row[instIdIdx];
										
					if (!allEntitiesMap.containsKey(row[instNameIdx])) {
						allEntitiesMap.put(row[instNameIdx], new HashMap<Object, Object>());
					}
		    		
		    		currentEntity = "";
		    		currentEntityId = "";
		    		currentCounterGrp = "";
					currentGrpCntrs = null;

					// Per-instance structures are keyed by the display name chosen above, so
					// instance ids that share a display name share them and get one main-source
					// row.
					if (detailedHeatDataSourceMap.containsKey(currentInstance))	{
						currentDetailedHeatDataSource = detailedHeatDataSourceMap.get(currentInstance);
					}
					else {
						mainDataSource.insert(new Object[] { currentInstance });
						currentDetailedHeatDataSource = new ReportDataSource(heatDataSourceFields);			
						detailedHeatDataSourceMap.put(currentInstance, currentDetailedHeatDataSource);
					}					

					if (rankingDataSourceMap.containsKey(currentInstance)) {
						currentRankingDataSourceMap = rankingDataSourceMap.get(currentInstance);
					}
					else {
						currentRankingDataSourceMap = new HashMap<String, ArrayList<Object[]>>();
						rankingDataSourceMap.put(currentInstance, currentRankingDataSourceMap);
					}
					
					if (chartDataMap.containsKey(currentInstance)) {
						instanceChartDataMap = chartDataMap.get(currentInstance);
						instanceEntityIdMap = entityIdMap.get(currentInstance);
					}
					else {
						instanceChartDataMap = new HashMap<String, Object>();
						chartDataMap.put(currentInstance, instanceChartDataMap);

						instanceEntityIdMap = new HashMap<String, Object>();
						entityIdMap.put(currentInstance, instanceEntityIdMap);
					}
				}
				//check if counter group is the same
				if (!currentCounterGrp.equals(row[counterGrpIdx])) {
					currentCounterGrp = (String)row[counterGrpIdx];
					// The group column holds the 1-based group number as text, e.g. "2" selects
					// groupCntrs index 1. Rank pairs start at the group's last field: with 20
					// fields, rankIdxStart is 19 and counter 1's rank and base rank are at 21 and
					// 22. With three counters the in-summary flag is at 25.
					currentCounterGrpIdx = Integer.parseInt(currentCounterGrp) - 1;
					currentGrpCntrs = groupCntrs.get(currentCounterGrpIdx);					
					rankIdxStart = resultDataSourceFields[currentCounterGrpIdx].size();					
					rankIdxStart --;
					isInSummaryIdx = rankIdxStart + m_counters.size()*2;
					// Re-read because the row was taken from the previous group's source.
					row = resultDataSource[currentCounterGrpIdx].getRow();
					
					for (int c = 0; c < currentGrpCntrs.size(); c++) {
						String cntName = currentGrpCntrs.get(c);
						if (!currentRankingDataSourceMap.containsKey(currentGrpCntrs.get(c))) {
							currentRankingDataSourceMap.put(cntName, new ArrayList<Object[]>());
						}
					}
		    		currentEntity = "";
		    		currentEntityId = "";
				}
				
				if (!currentEntityId.equals(row[entIdIdx])) {					
					if (isInstanceRep) {
						currentEntity = formatInstanceName((String) row[entNameIdx]);
					}
					else {
						currentEntity = (String)row[entNameIdx];
					}
					currentEntityId = row[entIdIdx];
		    		for (int c = 0; c < currentGrpCntrs.size(); c++) {
		    			String cntName = currentGrpCntrs.get(c);			    						    			
		    			int cntId = counterIds.get(cntName).intValue();
		    			
		    			// A rank at or below m_topN puts the entity into the instance heat matrix,
		    			// the counter's rank list and a fresh summary row for the counter.
		    			Integer entityRank = (Integer)row[rankIdxStart + cntId*2];
		    			Integer baseRank = (Integer)row[rankIdxStart + cntId*2 + 1];

		    			if (entityRank.intValue() <= m_topN) {					
												
							Object[] heatMatrixRow = null;
							String entityKey = currentEntity + "@" + currentInstance; 
							if (detailedHeatMatrixMap.containsKey(entityKey)) {
								heatMatrixRow = detailedHeatMatrixMap.get(entityKey);
							}
							else {
								heatMatrixRow = new Object[heatDataSourceFields.length];
								heatMatrixRow[0] = currentEntity; 
								detailedHeatMatrixMap.put(entityKey, heatMatrixRow);
								currentDetailedHeatDataSource.insert(heatMatrixRow);
							}						
							
							// The negated rank makes a better rank give a larger value on the same
							// scale as the mild, avg and severe thresholds, e.g. rank 2 gives
							// -2.0; a base rank of 0 is shown as "_".
							heatMatrixRow[heatDataSourceFields.length - 12 - numOfCounters + cntId] = new Double(-entityRank.intValue());
							heatMatrixRow[heatDataSourceFields.length - 6 - numOfCounters + cntId] = "" + entityRank;								
							heatMatrixRow[heatDataSourceFields.length - numOfCounters + cntId] = baseRank.intValue() == 0 ? "_" : "" + baseRank;
							
							Object[] ranking = {entityRank, currentEntity};
							
							currentRankingDataSourceMap.get(cntName).add(ranking);
							// The summary row copies every column before the data and uses the
							// display instance name. Every data column starts at Double 0 for the
							// aggregation below, and the rank goes in the last column, which the
							// summary sort uses.
							currentSummaryRow[cntId] = new Object[resultDataSourceFields[currentCounterGrpIdx].size()];
							summaryResultDataSource[cntId].insert(currentSummaryRow[cntId]);
							for (int i = 0; i < dataIdx; i++) {
								currentSummaryRow[cntId][i] = row[i];
							}
							currentSummaryRow[cntId][instNameIdx] = currentInstance; //same inst name
							for (int i = dataIdx; i < rankIdxStart; i++) {
								currentSummaryRow[cntId][i] = new Double(0);
							}
							currentSummaryRow[cntId][rankIdxStart] = entityRank;
			    		}
						// Chart data and the entity mapping are created once per entity name
						// within an instance; later groups for the same entity reuse them.
						if (instanceChartDataMap.containsKey(currentEntity)) {
							entityOvertimeData = (HashMap<Integer, Object[]>)instanceChartDataMap.get(currentEntity);
						}
						else {
							entityOvertimeData = new HashMap<Integer, Object[]>();
							instanceChartDataMap.put(currentEntity, entityOvertimeData);
							((HashMap<Object, Object>)allEntitiesMap.get(row[instNameIdx])).put(row[entNameIdx], row[entIdIdx]);
							Object entIdForLaunch = row[entIdIdx];
							// With other than two id columns, the id passed on is taken from the
							// column after the entity name.
							if (numEntityIds != 2) {
								entIdForLaunch = row[entNameIdx + 1];
							}
							instanceEntityIdMap.put(currentEntity, new Integer(createEntityMapping (row[instIdIdx], entIdForLaunch, (String)row[instNameIdx], (String)row[entNameIdx])));																								
						}
					}
					
					// A chart id shared by several groups is filled only from the group block that
					// first created it for this entity.
					skippedCharts.clear();
					for (int i = 0; i < reportGroupCharts[currentCounterGrpIdx].size(); i++) {
						ChartDefinition chart = reportGroupCharts[currentCounterGrpIdx].get(i);
						if (chart != null) {
							Object[] chartData = {reportGroupCharts[currentCounterGrpIdx].get(i), new ArrayList<Object[]>(), new ArrayList<Object[]>()};
							if (entityOvertimeData.containsKey(chart.getId())) {
								// Once an entity already holds a chart id, that chart is skipped
								// for the later rows of this entity, until the next entity.
								skippedCharts.add(chart.getId());
							}
							else {
								entityOvertimeData.put(chart.getId(), chartData);
							}								
						}						 							
					}
				}							
				
				// Only rows flagged "T" for a counter with a top-N rank are added into that
				// counter's current summary row. The loop stops before the last column, which
				// holds the rank.
				for (int c = 0; c < currentGrpCntrs.size(); c++) {
	    			String cntName = currentGrpCntrs.get(c);
	    			int cntId = counterIds.get(cntName).intValue();
	    			Integer entityRank = (Integer)row[rankIdxStart + cntId*2];
					if (row[isInSummaryIdx].equals("T") && entityRank.intValue() <= m_topN) {
						for (int i = dataIdx; i < currentSummaryRow[cntId].length -1; i++) {													
							if (row[i] != null) {
								double curVal = 0;
								double newVal = 0; 
								if (row[i] instanceof Double) {
									newVal = ((Double)row[i]).doubleValue();
									curVal = ((Double)currentSummaryRow[cntId][i]).doubleValue();
								}
								else if (row[i] instanceof Integer) {
									newVal = ((Integer)row[i]).doubleValue();
									curVal = ((Number)currentSummaryRow[cntId][i]).doubleValue();
								}
								else if (row[i] instanceof Long) {
									newVal = ((Long)row[i]).doubleValue();
									curVal = ((Number)currentSummaryRow[cntId][i]).doubleValue();
								}
								// Aggregation 'm' keeps the maximum, and any other code sums.
								// Either way the result is stored as a Double, so the current
								// value is read as a Number.
								if (m_cntAggr[cntId] == 'm') {
									if (newVal > curVal) {				
										currentSummaryRow[cntId][i] = new Double (newVal);
									}
								}
								else {
									currentSummaryRow[cntId][i] = new Double (newVal + curVal);									
								}									
							}
						}
					}
				}
				// Each row of the entity appends one point per side to every chart not skipped,
				// read from the current group's source at its current row.
				for (int i = 0; i < reportGroupCharts[currentCounterGrpIdx].size(); i++) {
					ChartDefinition chart = reportGroupCharts[currentCounterGrpIdx].get(i);
					if (chart != null && !skippedCharts.contains(chart.getId())) {
						Object[] chartData = entityOvertimeData.get(chart.getId());
						fillChartData((ArrayList<Object[]>)chartData[1], chart.getLeftFields(), resultDataSource[currentCounterGrpIdx], true);									
						fillChartData((ArrayList<Object[]>)chartData[2], chart.getRightFields(), resultDataSource[currentCounterGrpIdx], true);									
					}
				}
			}
		}
		catch (Exception e) {
			// An exception ends the scan, and the rest of the method runs on the data gathered so
			// far.
			e.printStackTrace();
			System.out.println("Report failed: " + ctxId + "_" + repId);
		}
		
		Object summaryHeatMatrixContent[] = null;
		Iterator itemsIt = null;
		
		// Instance ranks are computed only when there are at least two instances; otherwise the
		// summary heat source stays empty. For each counter the rows are sorted by their H value
		// and numbered in that order, e.g. three instances get C values -1.0, -2.0 and -3.0 and
		// texts "1" to "3". The L column is numbered by its own sort, with "_" where no value
		// exists.
		if (summaryHeatMatrixMap.size() > 1) {
			summaryHeatMatrixContent = summaryHeatMatrixMap.values().toArray();
			for (int i = 0; i < numOfCounters; i++) {
				Arrays.sort(summaryHeatMatrixContent, new SortComparator(heatDataSourceFields.length - 6 - numOfCounters + i));
				for (int j = 1; j <= summaryHeatMatrixContent.length; j++) {
					Object[] heatMatrixRow = (Object[]) summaryHeatMatrixContent[j-1];
					if (heatMatrixRow[heatDataSourceFields.length - 6 - numOfCounters + i] != null) {
						heatMatrixRow[heatDataSourceFields.length - 12 - numOfCounters + i] = new Double(-j);
						heatMatrixRow[heatDataSourceFields.length - 6 - numOfCounters + i] = "" + j;
					}
				}
				Arrays.sort(summaryHeatMatrixContent, new SortComparator(heatDataSourceFields.length - numOfCounters + i));
				for (int j = 1; j <= summaryHeatMatrixContent.length; j++) {
					Object[] heatMatrixRow = (Object[]) summaryHeatMatrixContent[j-1];
					if (heatMatrixRow[heatDataSourceFields.length - numOfCounters + i] != null) {						
						heatMatrixRow[heatDataSourceFields.length - numOfCounters + i] = "" + j;						
					}
					else {
						heatMatrixRow[heatDataSourceFields.length - numOfCounters + i] = "_";
					}
					
				}
			}
			// Final order is by instance name.
			Arrays.sort(summaryHeatMatrixContent, new SortComparator(0));
			for (int i = 0; i < summaryHeatMatrixContent.length; i++) {
				Object[] heatMatrixRow = (Object[]) summaryHeatMatrixContent[i];
				summaryHeatDataSource.insert(heatMatrixRow);
			}						
		}

		// Must run before the instance-level loop, which reads these map values as
		// ReportDataSource. Each list is sorted by rank. Up to six entries give one column; more
		// give three columns filled top to bottom, then left to right, with n/3 rounded up rows.
		itemsIt = rankingDataSourceMap.values().iterator();		
		while (itemsIt.hasNext()) {
			HashMap countersMap = (HashMap) itemsIt.next();
			Iterator counters = countersMap.keySet().iterator();
			while (counters.hasNext()) {
				Object counter = counters.next();			
				ArrayList rankingData = (ArrayList) countersMap.get(counter);
				Collections.sort(rankingData, new SortComparator(0));
				ReportDataSource rankingDataSource = new ReportDataSource(rankingDataSourceFields);				
				countersMap.put(counter, rankingDataSource);
				Object[] rankingRow = null;
				int inLastRow = rankingData.size() % 3;
				int numOfRows = rankingData.size() <= 6 ? rankingData.size() : (rankingData.size() / 3 + (inLastRow == 0 ? 0 : 1));
				int numOfCol = rankingData.size() <= 6 ? 1 : 3;
				for (int i = 0; i < numOfRows; i++) {
					rankingRow = new Object[rankingDataSourceFields.length];
					rankingDataSource.insert(rankingRow);
					for (int c = 0; c < numOfCol; c++) {
						if (!(c == 0 || inLastRow == 0 || i != numOfRows - 1 || c < inLastRow)) {
							continue;
						}
						// For 7 entries there are three rows, and the columns hold entries 0-2,
						// 3-4 and 5-6. The shift of one for the third column, when one entry is
						// left over, keeps the indexes contiguous.
						int e = c*numOfRows + i - (c==2 && inLastRow == 1 ? 1 : 0);
						Object[] entityRank = (Object[]) rankingData.get(e);
						rankingRow[c*2] = ""+entityRank[0];
						rankingRow[c*2 + 1] = entityRank[1];
					}					
				}
			}
		}


		// The heat map keys were added together with the ranking and chart maps, so rankMap and
		// the chart maps exist for each instance here.
		for (Iterator instIt = detailedHeatDataSourceMap.keySet().iterator(); instIt.hasNext();) {

			Object instance = instIt.next();			
			Map rankMap = rankingDataSourceMap.get(instance);
			ReportDataSource instanceLevelDataSource = new ReportDataSource(instanceLevelDataSourceFields);
			instanceLevelDataSourceMap.put(instance, instanceLevelDataSource);
			ReportDataSource heatMatrixDataSource = detailedHeatDataSourceMap.get(instance);
			Collections.sort(heatMatrixDataSource.data, new SortComparator(0));

			
			Integer summaryLastPage = new Integer(0);
			String lastCounter = "";
			// Each counter that ranked any entity gets one summary page per pair of its charts,
			// e.g. five charts give pages 1-3 with one title on the last. summaryLastPage and
			// lastCounter end as the last page and counter written, and every details row below
			// carries them.
			for (int i = 0; i < numOfCounters; i++) {
				
				if (!rankMap.containsKey(m_counters.get(i)) || ((ReportDataSource)rankMap.get(m_counters.get(i))).isEmpty()) {
					continue;
				}

				ArrayList<ChartDefinition> counterCharts = reportCounterCharts[i];
				for (int n = 0; n < (counterCharts.size() + 1)/2; n ++) {
					
					summaryLastPage = new Integer(n + 1);
					Object[] instanceLevelRow = new Object[instanceLevelDataSourceFields.length];
					instanceLevelRow[0] = m_counters.get(i);
					lastCounter = m_counters.get(i);
					instanceLevelRow[1] = summaryLastPage;
					instanceLevelRow[2] = counterCharts.get(n*2).getTitle();
					if (counterCharts.size() > n*2 + 1) {
						instanceLevelRow[3] = counterCharts.get(n*2 + 1).getTitle();
					}
					instanceLevelDataSource.insert(instanceLevelRow);
				}
			}

			instanceChartDataMap = chartDataMap.get(instance);
			instanceEntityIdMap = entityIdMap.get(instance);
				
			// Only entity names are keys at this point; the "instance:" summary keys are added
			// afterwards, which is why the summary charts are filled last.
			Object[] entities = instanceChartDataMap.keySet().toArray();
			Arrays.sort(entities, new SortIgnoreCaseComparator());
			
			try {
				for (int e = 0; e < entities.length; e++) {
					// One details row per entity and pair of over-time charts, with DETAILS_PAGE
					// numbered from 1.
					for (int n = 0; n < (overtimeChartsList.size() + 1)/2; n ++) {
						Object[] instanceLevelRow = new Object[instanceLevelDataSourceFields.length];
						instanceLevelDataSource.insert(instanceLevelRow);
						instanceLevelRow[0] = lastCounter;
						instanceLevelRow[1] = summaryLastPage;
						instanceLevelRow[2] = overtimeChartsList.get(n*2).getTitle();
						if (overtimeChartsList.size() > n*2 + 1) {
							instanceLevelRow[3] = overtimeChartsList.get(n*2 + 1).getTitle();
						}
						instanceLevelRow[4] = entities[e];
						instanceLevelRow[5] = new Integer(n + 1);
						instanceLevelRow[6] = instanceEntityIdMap.get(entities[e]);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				System.out.println("Report failed:" + ctxId + "_" + repId);
			}
		}
									
		/*Fill report summary charts*/
		for (int c = 0; c < numOfCounters; c++) {
			if (!summaryResultDataSource[c].isEmpty()) {
				// Summary rows are ordered by instance name and then by rank. A new chart set
				// starts for each instance, and each row adds one point per chart side, with the
				// rank text as the x value.
				Collections.sort(summaryResultDataSource[c].data, new SortComparator(new int[] {instNameIdx, ((Object[])summaryResultDataSource[c].data.get(0)).length - 1}));
				currentInstance = "";
				Object[] summaryChartData = null;
				
				try {
					while (summaryResultDataSource[c].next()) {
						if (!currentInstance.equals(summaryResultDataSource[c].getFieldValue(instNameField))) {
							currentInstance = (String)summaryResultDataSource[c].getFieldValue(instNameField);
							instanceChartDataMap = chartDataMap.get(currentInstance);
							ArrayList<ChartDefinition> counterCharts = reportCounterCharts[c];
							summaryChartData = new Object[counterCharts.size()];
							instanceChartDataMap.put("instance:" + m_counters.get(c), summaryChartData);
							for (int i = 0; i < counterCharts.size(); i++) {
								Object[] chartData = {counterCharts.get(i), new ArrayList<Object[]>(), new ArrayList<Object[]>()};
								summaryChartData[i] = chartData;							
							}							
						}
						for (int i = 0; i < summaryChartData.length; i++) {
							ChartDefinition chart = (ChartDefinition)((Object[])summaryChartData[i])[0];									
							fillChartData((ArrayList<Object[]>)((Object[])summaryChartData[i])[1], chart.getLeftFields(), summaryResultDataSource[c], false);									
							fillChartData((ArrayList<Object[]>)((Object[])summaryChartData[i])[2], chart.getRightFields(), summaryResultDataSource[c], false);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					System.out.println("Report failed:" + ctxId + "_" + repId);
				}
			}
		}
	}

		
	@Override
	protected void releaseResources() {
		
		// Drops the maps handed to the report parameters before calling the base class.
		summaryHeatDataSource = null;
		detailedHeatDataSourceMap = null;
		rankingDataSourceMap = null;
		instanceLevelDataSourceMap = null;
		chartDataMap = null;

		super.releaseResources();

	}
	
	@Override
	protected String getDesignName() {
		return "ProfileMain";
	}
		
		
	/**
	 * Appends one point to a series: the x value (timestamp for over-time charts, rank text for
	 * summary charts), then one value per field from the source's current row. Each value is f1,
	 * divided by a fixed div or the f2 field unless that divisor is 0, then multiplied by a fixed
	 * mult or the f3 field. For example, f1 10.0, f2 4.0 and mult 100 give 250.0. An empty field
	 * list adds nothing.
	 */
	protected void fillChartData (ArrayList<Object[]> data, ArrayList<ChartDefinition.Field> fields, ReportDataSource dataSource, boolean isOvertime) {
					
		try {
			if (fields.size() == 0) {
				return;
			}
			Object[]chartDataRow = new Object[fields.size() + 1];		
			// The point is added before it is filled, so an exception leaves a partly filled point
			// in the series.
			data.add(chartDataRow);
			if (isOvertime) {
				chartDataRow[0] = dataSource.getFieldValue(timestampField);		
			}
			else {
				chartDataRow[0] = "" + dataSource.getFieldValue(entRankField);		
			}
						
			for (int j = 0; j < fields.size(); j++) {
				ChartDefinition.Field f = fields.get(j);			
				chartDataRow[j + 1] = dataSource.getFieldValue(f.f1);
				if (f.f2 != null) {
					double f2val = 0;
					if (f.div != null) {
						f2val = f.div;
					}
					else {
						f2val = ((Double)dataSource.getFieldValue(f.f2)).doubleValue();
					}
					if (f2val != 0) {
						// f1 must hold a Double whenever f2 or f3 is set, because of these casts.
						chartDataRow[j + 1] = new Double (((Double)chartDataRow[j + 1]).doubleValue()/ f2val);
					}
				}
				if (f.f3 != null) {
					double f3val = 0;
					if (f.mult != null) {
						f3val = f.mult;
					}
					else {
						f3val = ((Double)dataSource.getFieldValue(f.f3)).doubleValue();
					}
					chartDataRow[j + 1] = new Double (((Double)chartDataRow[j + 1]).doubleValue()* f3val);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("Report failed:" + ctxId + "_" + repId);
		}
								
	}
	
	/**
	 * Sets the heat legend texts and the three colour thresholds on the negated-rank scale, with
	 * keys prefixed by "summ" for the summary matrix. For topN 10: mild -10, avg -6 (-20/3
	 * truncated) and severe -3, so the avg legend reads 6 to 3 and the mild legend 10 to 6. For
	 * topN of 2 or less all three thresholds are -topN and no avg or mild legend is set.
	 */
	protected void setHeatMatrixParams (int topN, boolean summary) {
		
		int severe, mild, avg;
		
		if (topN <= 2) {
			severe = -topN;
			mild = severe;
			avg = severe;			
		}
		else {			
			mild = -topN;
			avg = (-2 * topN/3);
			severe = (-topN/3);
			repParameters.put((summary ? "summ" : "") + "avgLegend", repDict.get("${TopNIntrLg}", repParameters, new Object[] { "" + (-avg), ""+ (-severe) } ));
			repParameters.put((summary ? "summ" : "") + "mildLegend", repDict.get("${TopNIntrLg}", repParameters, new Object[] { "" + (-mild), "" + (-avg) } ));
		}
		repParameters.put((summary ? "summ" : "") + "severeLegend", repDict.get("${TopNLg}", repParameters, new Object[] { "" + (-severe) } ));			
		repParameters.put((summary ? "summ" : "") + "emptyLegend", repDict.get("${NotTopNLg}", repParameters, new Object[] { "" + (topN) } ));
		repParameters.put((summary ? "summ" : "") + "highTextLegend", repDict.get("${NTopNLg}", repParameters, new Object[] { "" + (topN) } ));			
		repParameters.put((summary ? "summ" : "") + "lowTextLegend", repDict.get("${BlNTopNLg}", repParameters, null ));
		repParameters.put((summary ? "summ" : "") + "noTextLegend", repDict.get("${NoBlTopNLg}", repParameters, null ));
		
		repParameters.put((summary ? "summ" : "") + "mild", new Double(mild));
		repParameters.put((summary ? "summ" : "") + "avg", new Double(avg));
		repParameters.put((summary ? "summ" : "") + "severe", new Double(severe));
	}

	@Override
	public void setCntAggr (char[] aggr) {
		m_cntAggr = aggr;
	}

	/**
	 * Aggregation codes indexed by counter id, where 'm' keeps the maximum; must be set before
	 * buildDataSource adds any row into a summary total.
	 */
	private char[] m_cntAggr = null;

}
