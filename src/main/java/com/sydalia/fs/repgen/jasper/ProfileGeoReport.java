/*
 * Builds the in-memory data sources for a geographic profile report from ranked query results. A
 * single scan of the result rows fills several collections: heat matrices, top-N ranking lists,
 * per-entity overtime chart data and per-counter summary rows. The scan tracks the current
 * instance, counter group and entity, and a change in any of these, compared with the previous
 * row, starts new state. Later passes sort those collections and turn them into ReportDataSource
 * objects. Every container is put into repParameters before it is filled. Several maps are filled
 * first with plain lists, and those lists are later replaced in place by data sources under the
 * same keys.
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

/**
 * Extends ProfileReport with map pages and a country initial, which is taken from each entity name
 * and carried into the ranking-map rows.
 */
public class ProfileGeoReport extends ProfileReport {

	// instance level data source - overtime + heat
	protected static final String[] instanceLevelDataSourceFields = {	"COUNTER_TYPE",
							"SUMMARY_PAGE",
							"TITLE1",
							"TITLE2",
							"NAME",
							"DETAILS_PAGE",
							"ENTITY_MAP_ID",
							"IS_MAP",
							"UNITS"};


	/**
	 * Maps each formatted instance name to a map keyed by counter name. During the scan the values
	 * are lists of {rank, entity, country initial}. After the scan they are replaced by
	 * ReportDataSource objects built with rankingMapDataSourceFields.
	 */
	private HashMap<Object,Object> rankingMapDataSourceMap = null;

	public ProfileGeoReport(String repName) {
		super(repName);
	}

	/**
	 * Names the report design that goes with these data sources.
	 */
	protected String getDesignName(){
		return "ProfileMapMain";
	}

	protected void buildDataSource() throws RepGenException {

		// The open page lists the top-N setting and the top-N period. The total-time filter line
		// is added only when min_total_time is set to something other than "0".
		super.buildOpenPageDataSource();
		addToOpenPageDataSource(repDict.get("${TopN}", repParameters, null));
		addToOpenPageDataSource(repDict.get("${TopNPeriod}", repParameters, null) +
					periodParameter("summaryPeriod","lastNSummary","lastNSummaryType"));

		String minTotTime = getParameterValue("min_total_time");
		if (minTotTime != null && !minTotTime.equals("0")) {
			addToOpenPageDataSource(repDict.get("${ExpTotTimeFltr}", repParameters, new Object[]{minTotTime}));
		}

		// Each container below is published in repParameters as it is created. Later writes go
		// through the same reference, so they are seen through that map too. allEntitiesMap and
		// entityIdMap are not published.
		mainDataSource = new ReportDataSource(mainDataSourceFields);

		detailedHeatDataSourceMap = new HashMap<String,ReportDataSource>();
		repParameters.put("detailedHeatDataSourceMap", detailedHeatDataSourceMap);
		summaryHeatDataSource = new ReportDataSource(heatDataSourceFields);
		repParameters.put("summaryHeatDataSource", summaryHeatDataSource);
		rankingDataSourceMap = new HashMap<String,Map<String, ArrayList<Object[]>>>();
		repParameters.put("rankingDataSourceMap", rankingDataSourceMap);
		rankingMapDataSourceMap = new HashMap<Object,Object>();
		repParameters.put("rankingMapDataSourceMap", rankingMapDataSourceMap);
		instanceLevelDataSourceMap =  new HashMap<>();
		repParameters.put("instanceLevelDataSourceMap", instanceLevelDataSourceMap);

		chartDataMap = new HashMap<>();
		repParameters.put("chartDataMap", chartDataMap);
		allEntitiesMap = new HashMap<>();

		// Maps each formatted instance name to a map from entity name to the boxed id returned by
		// createEntityMapping.
		HashMap<String, HashMap<String,Object> >entityIdMap = new HashMap<String, HashMap<String,Object>>();

		// One result source per counter group, each reading reportResults with that group's field
		// list (groups are 1-based in getResultDataSourceFields). Summary sources are indexed by
		// counter id, which must lie in 0..m_counters.size()-1. Each summary source starts empty
		// and borrows the field layout of the group that owns the counter.
		ArrayList<String>[] resultDataSourceFields = new ArrayList[groupCntrs.size()];
		ReportDataSource[] resultDataSource = new ReportDataSource[groupCntrs.size()];
		ReportDataSource[] summaryResultDataSource = new ReportDataSource[m_counters.size()];

		for (int i=0; i< groupCntrs.size(); i++) {
			resultDataSourceFields[i] = getResultDataSourceFields(i+1);
			resultDataSource[i] = new ReportDataSource(reportResults, resultDataSourceFields[i]);
			ArrayList<String> cntGrp = groupCntrs.get(i);
			for (int c=0; c< cntGrp.size(); c++){
				int cntId = counterIds.get(cntGrp.get(c)).intValue();
				summaryResultDataSource[cntId] =
					new ReportDataSource(new ArrayList(), resultDataSourceFields[i]);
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
		Map<String, Object[]>detailedHeatMatrixMap = new HashMap<String,Object[]>();
		Map<String, Object[]>summaryHeatMatrixMap =  new HashMap<String,Object[]>();
		Map<String,ArrayList<Object[]>>currentRankingDataSourceMap = null;
		Map<String,ArrayList<Object[]>>currentRankingMapDataSourceMap = null;
		Object[][] currentSummaryRow = new Object[m_counters.size()][];
		HashMap<String, Object> instanceChartDataMap = null;
		HashMap<String, Object> instanceEntityIdMap = null;
		HashMap<Integer, Object[]> entityOvertimeData = null;
		HashSet<Integer> skippedCharts = new HashSet<Integer>();
		int rankIdxStart = 0;  // idx of first relevant counter rank field
		int isInSummaryIdx = 0;

		// Charts for each counter come from the parameter "<counter>-charts". cntLink stays true
		// only when every counter has at least one chart.
		ArrayList<ChartDefinition>[] reportCounterCharts = new ArrayList[m_counters.size()];
		boolean cntLink = true;
		for (int i=0; i< m_counters.size(); i++) {
			reportCounterCharts[i] = ChartDefinition.getCharts(getParameterValue(m_counters.get(i) + "-charts"),repDict,repParameters);
			if (reportCounterCharts[i].size() == 0) cntLink = false;
		}
		repParameters.put("cntLink", new Boolean(cntLink));

		// Group charts come from "cntGrpCharts<n>", where n is 1-based. A group with no counters
		// leaves a null slot. overtimeChartsList keeps each chart id once, in order of first
		// appearance across the groups.
		ArrayList<ChartDefinition>[] reportGroupCharts = new ArrayList[groupCntrs.size()];
		ArrayList<ChartDefinition> overtimeChartsList = new ArrayList<ChartDefinition>();
		repParameters.put("overtimeChartsList", overtimeChartsList);
		HashSet<Integer> includedCharts = new HashSet<Integer>();
		for (int i=0; i< groupCntrs.size(); i++) {
			if (groupCntrs.get(i).size() > 0) { // skip groups without counters
				ArrayList<ChartDefinition> overtimeCharts = ChartDefinition.getCharts(getParameterValue("cntGrpCharts" + (i+1)),repDict, repParameters);
				reportGroupCharts[i] = overtimeCharts;
				for (int j=0; j<overtimeCharts.size(); j++) {
					ChartDefinition chart = overtimeCharts.get(j);
					if (!includedCharts.contains(chart.getId())) {
						overtimeChartsList.add(chart);
						includedCharts.add(chart.getId());
					}
				}
			}
		}

		try {
			// Group 0 drives the loop, and the other group sources are stepped in lockstep. Any
			// exception, including a cast or a missing key, ends the scan and fails the report.
			while ( resultDataSource[0].next() ) {

				for (int i=1; i< groupCntrs.size(); i++)
					resultDataSource[i].next();

				// The row is read from the group source used by the previous row, or from group 0
				// at the start. When the group changes, it is read again below.
				Object[] row = resultDataSource[currentCounterGrpIdx].getRow();

				// A row with no entity id and no timestamp holds instance totals. For counter c it
				// stores the value pair at dataIdx+2c and dataIdx+2c+1 in the summary heat row,
				// keyed by formatted instance name. With numOfCounters 3, counter 0 lands in
				// columns 10 and 16. The three column blocks end at 6, 12 and 18.
				if (row[entIdIdx] == null && row[timestampIdx] == null) { // instance record
					String instance = formatInstanceName((String)row[instNameIdx]);
					Object[] heatMatrixRow = null;
					if (summaryHeatMatrixMap.containsKey(instance))
						heatMatrixRow = summaryHeatMatrixMap.get(instance);
					else {
						heatMatrixRow = new Object[heatDataSourceFields.length];
						heatMatrixRow[0] = instance;
						summaryHeatMatrixMap.put(instance,heatMatrixRow);
					}
					for (int c=0; c< m_counters.size(); c++) {
						heatMatrixRow[13-numOfCounters+c] = row[dataIdx+c*2];
						heatMatrixRow[19-numOfCounters+c] = row[dataIdx+c*2+1];
					}
					// Instance total rows do not move the current instance, group or entity.
					continue;
				}

				// The change is detected by instance id. The name is formatted unless this is an
				// instance report, in which case the raw name is used.
				if ( !currentInstanceId.equals(row[instIdIdx]) ) { // new instance
					if (!isInstanceRep) //set instance name based on it's parameter
						currentInstance = formatInstanceName((String)row[instNameIdx]);
					else // this is instance report, the currentEntity is the instance name
						currentInstance = (String)row[instNameIdx];

					currentInstanceId = row[instIdIdx];
					// allEntitiesMap is keyed by the raw instance name, while the other maps use
					// the formatted name.
					if (! allEntitiesMap.containsKey(row[instNameIdx]))
						allEntitiesMap.put(row[instNameIdx], new ArrayList<Object>());
					// Clearing these forces the group check and the entity check to fire on this
					// instance's first row.
					currentEntity = "";
					currentEntityId = "";
					currentCounterGrp = "";
					currentGrpCntrs = null;

					// Containers are reused when a formatted name was already seen, for example
					// when two ids format to the same name. As a result, mainDataSource gets one
					// row per distinct name, in first-seen order.
					if ( detailedHeatDataSourceMap.containsKey(currentInstance))
						currentDetailedHeatDataSource = detailedHeatDataSourceMap.get(currentInstance);
					else {
						mainDataSource.insert(new Object[] { currentInstance });
						currentDetailedHeatDataSource = new ReportDataSource(heatDataSourceFields);
						detailedHeatDataSourceMap.put(currentInstance, currentDetailedHeatDataSource);
					}

					if ( rankingDataSourceMap.containsKey(currentInstance))
						currentRankingDataSourceMap = rankingDataSourceMap.get(currentInstance);
					else {
						currentRankingDataSourceMap = new HashMap<String,ArrayList<Object[]>>();
						rankingDataSourceMap.put(currentInstance, currentRankingDataSourceMap);
					}

					if ( rankingMapDataSourceMap.containsKey(currentInstance))
						currentRankingMapDataSourceMap = (Map<String,ArrayList<Object[]>>)rankingMapDataSourceMap.get(currentInstance);
					else {
						currentRankingMapDataSourceMap = new HashMap<String,ArrayList<Object[]>>();
						rankingMapDataSourceMap.put(currentInstance, currentRankingMapDataSourceMap);
					}

					// chartDataMap and entityIdMap entries are always created together, so the
					// lookup on reuse finds both.
					if ( chartDataMap.containsKey(currentInstance)) {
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

				// The group column holds a 1-based number as a string. A non-numeric value makes
				// parseInt throw, which fails the scan.
				if ( !currentCounterGrp.equals(row[counterGrpIdx]) ) { // new counters group
					currentCounterGrp = (String)row[counterGrpIdx];
					currentCounterGrpIdx = Integer.parseInt(currentCounterGrp)-1;
					currentGrpCntrs = groupCntrs.get(currentCounterGrpIdx);
					// Worked example: 20 group fields and 3 counters give rankIdxStart 19 and
					// isInSummaryIdx 25. Rank pairs for counter id k are read at 19+2k and 20+2k.
					rankIdxStart = resultDataSourceFields[currentCounterGrpIdx].size(); // first rank field (if any)
					rankIdxStart--; // last field is is_in_summary
					isInSummaryIdx = rankIdxStart+m_counters.size()*2; // last field is is_in_summary
					// The row must come from the new group's source, because the row read earlier
					// came from the previous group's source.
					row = resultDataSource[currentCounterGrpIdx].getRow();
					for (int c=0; c<currentGrpCntrs.size(); c++) {
						String cntName = currentGrpCntrs.get(c);
						if (!currentRankingDataSourceMap.containsKey(currentGrpCntrs.get(c)))
						      currentRankingDataSourceMap.put(cntName, new ArrayList<Object[]>());
						if (!currentRankingMapDataSourceMap.containsKey(currentGrpCntrs.get(c)))
							currentRankingMapDataSourceMap.put(cntName, new ArrayList<Object[]>());
					}
					// Clearing the entity forces the first row of the new group to start a new
					// entity.
					currentEntity = "";
					currentEntityId = "";
				}

				// For geo reports the entity name is split at its first underscore. For example,
				// "Store_DE" gives entity "Store" and initial "DE", and "A_B_C" gives "A" and
				// "B_C". Without an underscore the initial stays null.
				if ( !currentEntityId.equals(row[entIdIdx]) ) { // new instance-entity
					String countryInitial = null;  //geo specific
					if (isInstanceRep) //the entity name is actually instance in this case
						currentEntity = formatInstanceName((String)row[entNameIdx]);
					else {  //geo specific
						currentEntity = (String)row[entNameIdx];
						int indexOfUnderscore = currentEntity.indexOf("_"); //the entity name is in the form : Pharmacy_<country-initial>
						if (indexOfUnderscore != -1) {
							countryInitial = currentEntity.substring(indexOfUnderscore+1);
							currentEntity = currentEntity.substring(0,indexOfUnderscore);
						}
					}
					currentEntityId = row[entIdIdx];

					for (int c=0; c< currentGrpCntrs.size(); c++) {
						String cntName = currentGrpCntrs.get(c);
						int cntId = counterIds.get(cntName).intValue();

						// Each counter has an entity rank and a base rank. Only entities ranked
						// within m_topN enter the heat matrix, the ranking lists and the summary
						// rows.
						Integer entityRank = (Integer)row[rankIdxStart+2*cntId];
						Integer baseRank = (Integer)row[rankIdxStart+2*cntId+1];

						if (entityRank.intValue() <= m_topN) {
							Object[] heatMatrixRow = null;
							// The key joins entity and instance names. The heat row is inserted
							// into the instance's detailed heat source only when first created.
							// Later counters write into the same array.
							String entityKey = currentEntity+"@"+currentInstance;
							if (detailedHeatMatrixMap.containsKey(entityKey))
								heatMatrixRow = detailedHeatMatrixMap.get(entityKey);
							else {
								heatMatrixRow = new Object[heatDataSourceFields.length];
								heatMatrixRow[0] = currentEntity;
								detailedHeatMatrixMap.put(entityKey,heatMatrixRow);
								currentDetailedHeatDataSource.insert(heatMatrixRow);
							}
							// The rank is stored negated as a Double, so rank 1 gives -1.0 and
							// rank 3 gives -3.0, and a better rank yields a larger value. A base
							// rank of 0 is shown as "_".
							heatMatrixRow[7-numOfCounters+cntId] = new Double(-entityRank.intValue());
							heatMatrixRow[13-numOfCounters+cntId] = ""+entityRank;
							heatMatrixRow[19-numOfCounters+cntId] = (baseRank.intValue() == 0)? "_": ""+baseRank;

							Object[] ranking = { entityRank, currentEntity };
							currentRankingDataSourceMap.get(cntName).add(ranking);

							Object[] rankingMap = { entityRank, currentEntity, countryInitial };
							currentRankingMapDataSourceMap.get(cntName).add(rankingMap);

							// A fresh summary row is inserted before it is filled, so the writes
							// below reach the inserted array. Leading key columns are copied from
							// the row, the instance name is replaced by its formatted form, and
							// data columns start at 0.0. The rank goes into the last slot.
							currentSummaryRow[cntId] = new Object[resultDataSourceFields[currentCounterGrpIdx].size()];
							summaryResultDataSource[cntId].insert(currentSummaryRow[cntId]);
							for (int i=0; i< dataIdx; i++)
								currentSummaryRow[cntId][i] = row[i];
							currentSummaryRow[cntId][instNameIdx] = currentInstance;
							for (int i=dataIdx; i< rankIdxStart; i++)
								currentSummaryRow[cntId][i] = new Double(0);
							currentSummaryRow[cntId][rankIdxStart] = entityRank;
						}

						// Chart data is kept per entity name within the instance. The first time a
						// name is seen, it is added to allEntitiesMap and gets a mapping id. That
						// id is built from the entity id, or from the column after the entity name
						// when numEntityIds is not 2. Later counters then find the key and skip
						// this step.
						if (instanceChartDataMap.containsKey(currentEntity)) {
							entityOvertimeData = (HashMap<Integer, Object[]>) instanceChartDataMap.get(currentEntity);
						}
						else {
							entityOvertimeData = new HashMap<Integer, Object[]>();
							instanceChartDataMap.put(currentEntity, entityOvertimeData);
							((ArrayList<Object>)allEntitiesMap.get(row[instNameIdx])).add(row[entNameIdx]);
							Object entIdForLaunch = row[entIdIdx];
							if (numEntityIds != 2) entIdForLaunch = row[entNameIdx + 1];
							instanceEntityIdMap.put(currentEntity, new Integer(createEntityMapping(row[instIdIdx], entIdForLaunch, (String)row[instNameIdx], (String)row[entNameIdx])));
						}
					}

					// Each chart entry is {chart, left values, right values}. Only the first
					// entity row to create it fills it.
					skippedCharts.clear();
					for (int i=0; i<reportGroupCharts[currentCounterGrpIdx].size(); i++) {
						ChartDefinition chart = reportGroupCharts[currentCounterGrpIdx].get(i);
						if (chart != null) {
							Object[] chartData = new Object[] {reportGroupCharts[currentCounterGrpIdx].get(i), new ArrayList<Object>(), new ArrayList<Object>() };
							// A chart already stored for this entity is marked as skipped for
							// this entity, so the per-row fill below skips it until the next entity.
							if (entityOvertimeData.containsKey(chart.getId()))
								skippedCharts.add(chart.getId());
							else {
								entityOvertimeData.put(chart.getId(), chartData);
							}
						}
					}
				}

				// Only rows flagged "T" within top N are added into the counter's summary row.
				// Every data column except the final rank slot is summed, and nulls are skipped.
				// For example, 2.0 and 3.5 over two rows give 5.5.
				for (int c=0; c< currentGrpCntrs.size(); c++) {
					String cntName = currentGrpCntrs.get(c);
					int cntId = counterIds.get(cntName).intValue();
					Integer entityRank = (Integer)row[rankIdxStart+2*cntId];
					if (row[isInSummaryIdx].equals("T") && entityRank.intValue() <= m_topN) { // this row is part of the summary counters data
						for (int i=dataIdx; i< currentSummaryRow[cntId].length-1; i++) // sum up all data counters (except the rank field)
							if (row[i] !=null)
								currentSummaryRow[cntId][i] = new Double(((Double)row[i]).doubleValue() +
											       ((Double)currentSummaryRow[cntId][i]).doubleValue());
					}

				}

				// Adds the current row's left and right field values to each chart that this
				// entity created.
				for (int i=0; i<reportGroupCharts[currentCounterGrpIdx].size(); i++) {
					ChartDefinition chart = reportGroupCharts[currentCounterGrpIdx].get(i);
					if (chart != null && !skippedCharts.contains(chart.getId())) {
						Object[] chartData = entityOvertimeData.get(chart.getId());
						fillChartData((ArrayList)chartData[1],
								   chart.getLeftFields(), resultDataSource[currentCounterGrpIdx], true);
						fillChartData((ArrayList)chartData[2],
								  chart.getRightFields(), resultDataSource[currentCounterGrpIdx], true);

					}
				}
			}
		}
		catch (Exception e) {
			// Any failure in the scan, such as a bad cast, a missing key or a null flag, stops
			// report generation.
			throw new IllegalStateException("Failed to scan the report results", e);
		}

		// sort each rank column individually
		if (summaryHeatMatrixMap.size() > 1) {
			Object[] summaryHeatMatrixContent = summaryHeatMatrixMap.values().toArray();
			for (int i=0; i< numOfCounters; i++) {
				Arrays.sort(summaryHeatMatrixContent, new SortComparator(13-numOfCounters+i));
				for (int j=1; j<=summaryHeatMatrixContent.length; j++) {
					Object[] heatMatrixRow = (Object[])summaryHeatMatrixContent[j-1];
					if (heatMatrixRow[13-numOfCounters+i] != null) { // filtered
						heatMatrixRow[7-numOfCounters+i] = new Double(-j);
						heatMatrixRow[13-numOfCounters+i] = ""+j;
					}
				}
				Arrays.sort(summaryHeatMatrixContent, new SortComparator(19-numOfCounters+i));
				for (int j=1; j<=summaryHeatMatrixContent.length; j++) {
					Object[] heatMatrixRow = (Object[])summaryHeatMatrixContent[j-1];
					if (heatMatrixRow[19-numOfCounters+i] != null) // filtered
						   heatMatrixRow[19-numOfCounters+i] = ""+j;
					else
						heatMatrixRow[19-numOfCounters+i] = "_";
				}
			}
			Arrays.sort(summaryHeatMatrixContent,new SortComparator(0));
			for (int i=0; i<summaryHeatMatrixContent.length; i++) {
				Object[] heatMatrixRow = (Object[])summaryHeatMatrixContent[i];
				summaryHeatDataSource.insert(heatMatrixRow);
			}
		}

		// Each counter's list is sorted by rank and replaced by a data source under the same key.
		// Replacing the value of an existing key does not disturb iteration over the key set. Each
		// row is rank string, entity, 0.0, country initial, null.
		for (Object object : rankingMapDataSourceMap.values()) {
			@SuppressWarnings("unchecked")
			HashMap<Object,Object> countersMap = (HashMap<Object,Object>)object;
			for (Iterator<Object> counters = countersMap.keySet().iterator(); counters.hasNext();) {
				Object counter = counters.next();
				@SuppressWarnings("rawtypes")
				ArrayList rankingData = (ArrayList)countersMap.get(counter);
				Collections.sort(rankingData,new SortComparator(0));
				ReportDataSource rankingMapDataSource = new ReportDataSource(rankingMapDataSourceFields);
				countersMap.put(counter, rankingMapDataSource);

				Object[] rankingMapRow = null;
				for (int k=0; k< rankingData.size(); k++) {
					rankingMapRow = new Object[rankingMapDataSourceFields.length];
					rankingMapDataSource.insert(rankingMapRow);
					Object[] entityMapRank = (Object[])rankingData.get(k);
					int index=0;
					rankingMapRow[index++] = String.valueOf(entityMapRank[0]);
					rankingMapRow[index++] = entityMapRank[1];
					rankingMapRow[index++] = new Double(0.0); //value
					rankingMapRow[index++] = entityMapRank[2]; // country initial
					rankingMapRow[index++] = null;
				}
			}
		}

		// Ranking tables hold a single column for up to 6 entries, and three columns, filled top
		// to bottom, above that. With 7 entries, the rows are ceil(7/3)=3 and the columns hold
		// entries 0-2, 3-4 and 5-6, with the -1 offset keeping the third column aligned. With 8
		// entries, the columns hold 0-2, 3-5 and 6-7. An empty list gives an empty source.
		for (Iterator<Map<String,ArrayList<Object[]>>> inst = rankingDataSourceMap.values().iterator(); inst.hasNext();) {
			@SuppressWarnings("unchecked")
			HashMap<Object,Object> countersMap = (HashMap)inst.next();
			for (Iterator<Object> counters = countersMap.keySet().iterator(); counters.hasNext();) {
				Object counter = counters.next();
				@SuppressWarnings("rawtypes")
				ArrayList rankingData = (ArrayList)countersMap.get(counter);
				Collections.sort(rankingData,new SortComparator(0));
				ReportDataSource rankingDataSource = new ReportDataSource(rankingDataSourceFields);
				countersMap.put(counter, rankingDataSource);

				Object[] rankingRow = null;
				int inLastRow = (rankingData.size()%3);
				int numOfRows = (rankingData.size() <= 6)?rankingData.size():rankingData.size()/3 + ((inLastRow == 0)?0:1);
				int numOfCol = (rankingData.size() <= 6)?1:3;
				for (int i=0; i<numOfRows; i++) {
					rankingRow = new Object[rankingDataSourceFields.length];
					rankingDataSource.insert(rankingRow);
					for (int c=0; c<numOfCol; c++) {
						if (c==0 || inLastRow == 0 || i != numOfRows-1 || c < inLastRow) {
							int e = c*numOfRows+i-((c==2&&inLastRow==1)?1:0);
							Object[] entityRank = (Object[])rankingData.get(e);
							rankingRow[c*2] = ""+entityRank[0];
							rankingRow[c*2+1] = entityRank[1];
						}
					}
				}
			}
		}


		// Every instance with a detailed heat source also has a ranking entry, and by now its
		// values are data sources. The heat rows are sorted by entity name.
		for (Iterator<String> iterDetailedHeat = detailedHeatDataSourceMap.keySet().iterator(); iterDetailedHeat.hasNext();) {
			Object instance = iterDetailedHeat.next();
			Map<?, ?> rankMap = rankingDataSourceMap.get(instance);

			ReportDataSource instanceLevelDataSource = new ReportDataSource(instanceLevelDataSourceFields);
			instanceLevelDataSourceMap.put(instance, instanceLevelDataSource);
			ReportDataSource heatMatrixDataSource = detailedHeatDataSourceMap.get(instance);
			Collections.sort(heatMatrixDataSource.data,new SortComparator(0));

			Integer summaryLastPage = new Integer(0);
			String lastCounter = "";

			// Counters with a non-empty ranking get one page per pair of charts: 3 charts give 2
			// pages, titled by charts 0 and 1, then by chart 2. After the last chart page a map
			// page is added unless addMap refuses the counter. The map page takes the units of
			// that page's first chart.
			for (int i=0; i< numOfCounters; i++) {
				if ( rankMap.containsKey(m_counters.get(i)) && !((ReportDataSource)rankMap.get(m_counters.get(i))).isEmpty() ){
					ArrayList<ChartDefinition> counterCharts = reportCounterCharts[i];
					for (int n = 0; n<((counterCharts.size()+1)/2); n++) {
						summaryLastPage = new Integer(n+1);
						Object[] instanceLevelRow = new Object[instanceLevelDataSourceFields.length];
						instanceLevelRow[0] = m_counters.get(i);
						lastCounter = m_counters.get(i);
						instanceLevelRow[1] = summaryLastPage;
						instanceLevelRow[2] = counterCharts.get(n*2).getTitle();
						if (counterCharts.size() > n*2+1)
							instanceLevelRow[3] = counterCharts.get(n*2+1).getTitle();
						instanceLevelRow[7] = new Boolean(false);
						instanceLevelRow[8] = null;
						instanceLevelDataSource.insert(instanceLevelRow);

						if (addMap((String)instanceLevelRow[0]) && n==((counterCharts.size()+1)/2)-1){ //add map page after the last charts page
							summaryLastPage = new Integer(summaryLastPage.intValue() + 1);
							Object[] instanceLevelRowForMap = new Object[instanceLevelDataSourceFields.length];
							instanceLevelRowForMap[0] = instanceLevelRow[0];
							instanceLevelRowForMap[1] = summaryLastPage; 
							instanceLevelRowForMap[2] = instanceLevelRow[2];
							instanceLevelRowForMap[3] = instanceLevelRow[3];
							instanceLevelRowForMap[7] = new Boolean(true);
							instanceLevelRowForMap[8] = (counterCharts.get(n*2)).getUnits()[0]; //take the first units
							instanceLevelDataSource.insert(instanceLevelRowForMap);
						}
					}
				}
			}

			// Summary chart keys are added only later, so at this point the keys are entity names.
			// For each entity, in case-insensitive order, one row is added per pair of overtime
			// charts. Each row carries the last counter and page, a page number n+1 and the
			// entity's mapping id. Exceptions are ignored, and the instance keeps the rows added
			// so far.
			instanceChartDataMap = chartDataMap.get(instance);
			instanceEntityIdMap = entityIdMap.get(instance);
			Object[] entities = instanceChartDataMap.keySet().toArray();
			Arrays.sort(entities,new SortIgnoreCaseComparator());

			try{
				for (int e=0; e<entities.length; e++) {
					for (int n = 0; n < (overtimeChartsList.size()+1)/2; n++) {
						Object[] instanceLevelRow = new Object[instanceLevelDataSourceFields.length];
						instanceLevelDataSource.insert(instanceLevelRow);
						instanceLevelRow[0] = lastCounter;
						instanceLevelRow[1] = summaryLastPage;
						instanceLevelRow[2] = overtimeChartsList.get(n*2).getTitle();
						if (overtimeChartsList.size() > n*2+1)
							instanceLevelRow[3] = overtimeChartsList.get(n*2+1).getTitle();
						instanceLevelRow[4] = entities[e];
						instanceLevelRow[5] = new Integer(n+1);
						instanceLevelRow[6] = instanceEntityIdMap.get(entities[e]);
						instanceLevelRow[7] = new Boolean(false);
						instanceLevelRow[8] = null;
					}
				}
			}catch (Exception e) {}
		}


		/* Add summary charts data */
		for (int c=0; c<numOfCounters; c++) {
			// Rows are sorted by instance name, then by rank in the last slot. On each new
			// instance, a chart array is stored under "instance:<counter>" in that instance's
			// chart map, and every summary row is added to it. Exceptions end this counter's fill
			// silently.
			if (!summaryResultDataSource[c].isEmpty()) {

				Collections.sort(summaryResultDataSource[c].data,new SortComparator(new int[]{instNameIdx,
						((Object[])summaryResultDataSource[c].data.get(0)).length-1})); // sort by instance name, then rank
				currentInstance = "";
				Object[] summaryChartData = null;

				try{
					while ( summaryResultDataSource[c].next() ) {
						if ( !currentInstance.equals(summaryResultDataSource[c].getFieldValue("inst_name")) ) { // new instance
							currentInstance = (String) summaryResultDataSource[c].getFieldValue("inst_name");
							instanceChartDataMap = chartDataMap.get(currentInstance);
							ArrayList<ChartDefinition> counterCharts = reportCounterCharts[c];
							summaryChartData = new Object[counterCharts.size()];
							instanceChartDataMap.put("instance:"+m_counters.get(c), summaryChartData);
							for (int i=0; i<counterCharts.size(); i++) {
								Object[] chartData = new Object[] {counterCharts.get(i), new ArrayList<Object>(), new ArrayList<Object>() };
								summaryChartData[i] = chartData;
							}
						}
						for (int i=0; i<summaryChartData.length; i++) {
							ChartDefinition chart = (ChartDefinition) ((Object[])summaryChartData[i])[0];
							fillChartData((ArrayList)((Object[])summaryChartData[i])[1],
								   chart.getLeftFields(), summaryResultDataSource[c], false);
							fillChartData((ArrayList)((Object[])summaryChartData[i])[2],
							 	   chart.getRightFields(), summaryResultDataSource[c], false);
						}
					}
				}catch (Exception e) {}
			}
		}
	}

	/**
	 * Drops this class's map before the base class releases its own resources.
	 */
	protected void releaseResources() {
		rankingMapDataSourceMap = null;
		super.releaseResources();
	}

	/**
	 * Returns false when the counter name occurs anywhere in noMapCntList, as a plain substring.
	 * So "cpu" is matched inside "cpu_idle". When the parameter is absent, the result is true.
	 */
	private boolean addMap(String cntName) {
		if (repParameters.get("noMapCntList") != null) {
			String mapCounterList = (String) repParameters.get("noMapCntList");
			if (mapCounterList.indexOf(cntName) > -1)
				return false;
		}
		return true;
	}

}
