/*
 * Builds the data for a forecast report from query rows already loaded. setParameters turns three
 * percent thresholds into legend texts, and it must run before buildDataSource, which uses those
 * thresholds for the page labels and as the increase given to a zero base. buildDataSource walks
 * the rows once, grouped by instance and counter. It fills three outputs: page rows of up to three
 * counter names, one heat row per instance, and a nested series map that ForecastScriptlet reads
 * back under overtimeDataMapParam.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.repgen.RepGenException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ForecastReport extends JasperReport
{
	private double			mild			= 0;
	private double			avg				= 0;
	private double			severe			= 0;

	protected static final String[] mainDataSourceFields = {
		"INSTANCE_NAME",
		"PAGE",
		"C1NAME",
		"C2NAME",
		"C3NAME",
		"ENTITY_MAP_ID"
	};

	protected static final String[] heatDataSourceFields = {
		"NAME",
		"C1",
		"C2",
		"C3",
		"C4",
		"C5",
		"C6"
	};

	protected static final String overtimeDataMapParam	= "overtimeDataMap";

	private ReportDataSource		summaryHeatDataSource	= null;
	/**
	 * Maps an instance display name to a counter name to one four-value array per input row. The
	 * same name is the INSTANCE_NAME field of the page rows, and the scriptlet uses that field as
	 * its key.
	 */
	private HashMap<String, HashMap<String, ArrayList<Object[]>>>	overtimeDataMap			= null;


	public ForecastReport(String repName) {
		super(repName);
	}


	/**
	 * A missing or non-numeric exp_pct value makes parseDouble throw. A threshold of 0 or less
	 * counts as unset. For example, exp_pct=10, exp_pct1=20, exp_pct2=0 become mild 10, avg 10,
	 * severe 20. Only avgLegend (10 to 20), severeLegend (20) and emptyLegend (10) are then set,
	 * and mildLegend is not.
	 */
	public void setParameters( Map<String, Object> params ) {
		super.setParameters(params);

		mild = Double.parseDouble( getParameterValue("exp_pct") );
		avg = Double.parseDouble( getParameterValue("exp_pct1") );
		severe = Double.parseDouble( getParameterValue("exp_pct2") );

		if (avg <= 0) {
			severe = avg = mild;
		}
		else {
			if (severe <= 0) {
				severe = avg;
				avg = mild;
			}
			else {
				repParameters.put("mildLegend", repDict.get("${FcstExpIntrLg}", repParameters, new Object[] {pctFormat.format(mild), pctFormat.format(avg)}));
			}

			repParameters.put("avgLegend", repDict.get("${FcstExpIntrLg}", repParameters, new Object[] {pctFormat.format(avg), pctFormat.format(severe)}));
		}

		repParameters.put("severeLegend", repDict.get("${FcstExpMoreLg}", repParameters, new Object[] {pctFormat.format(severe)}));
		repParameters.put("emptyLegend", repDict.get("${NoFcstExpLg}", repParameters, new Object[] {pctFormat.format(mild)}));

		repParameters.put("mild", new Double(mild));
		repParameters.put("avg", new Double(avg));
		repParameters.put("severe", new Double(severe));
	}


	protected void buildDataSource() throws RepGenException {
		super.buildDataSource();

		addToOpenPageDataSource(
				repDict.get("${HistPeriod}", repParameters, null) +
				periodParameter("historyPeriod", "lastNHistory", "lastNHistoryType")
			);

		String[] labels = new String[3];
		labels[0] = repDict.get("${FcstExpPct}", repParameters, new Object[] {pctFormat.format(mild)});

		// Both equalities hold when only exp_pct was given, and labels[1] then stays null. Exactly
		// one holds when two distinct values remain, and the second value becomes labels[1].
		if (mild == avg || avg == severe) {
			// Only two distinct thresholds: a single extra label
			if (mild == avg && avg != severe) {
				labels[1] = repDict.get("${FcstExpPct1}", repParameters, new Object[] {pctFormat.format(severe)});
			}
			else if (mild != avg && avg == severe) {
				labels[1] = repDict.get("${FcstExpPct1}", repParameters, new Object[] {pctFormat.format(avg)});
			}

			addToOpenPageDataSource(labels, true);
		}
		else {
    		labels[1] = repDict.get("${FcstExpPct1}", repParameters, new Object[] {pctFormat.format(avg)});
    		labels[2] = repDict.get("${FcstExpPct2}", repParameters, new Object[] {pctFormat.format(severe)});

			addToOpenPageDataSource(labels, true);
		}

		labels = new String[2];
		labels[0] = repDict.get("${FcstPeriod}", repParameters, new Object[] {getParameterValue("nextNweeks")});

		String probabilityStr = getParameterValue("probability");
		if (probabilityStr != null) {
			labels[1] = repDict.get("${FcstProbability}", repParameters, new Object[] {probabilityStr});
		}

		addToOpenPageDataSource(labels, false);

		mainDataSource = new ReportDataSource(mainDataSourceFields);

		// Summary heat report
		summaryHeatDataSource = new ReportDataSource(heatDataSourceFields);

		overtimeDataMap = new HashMap<>();

		repParameters.put("summaryHeatDataSource", summaryHeatDataSource);

		repParameters.put(overtimeDataMapParam, overtimeDataMap);

		// The loop below detects a new instance or counter only by comparing each row with the
		// previous one. Rows of one instance and one counter must therefore sit next to each
		// other.
		Collections.sort(reportResults, new SortComparator(new int[] {1, 2, 3}));
		Iterator<?> it = reportResults.iterator();

		String currentInstance = "";
		Object currentInstanceId = "";
		Integer currentEntityId = null;
		String currentCounter = "";

		Object[] heatMatrixRow = null;
		int currentCounterIdx = 0;

		// One HashMap is created per instance.
		// This HashMap includes separate array with data records for each counter
		HashMap<String, ArrayList<Object[]>> instanceOvertimeDataMap = null;
		ArrayList<Object[]> overtimeData = null; // Array of column valueProps

		Object[] dataRow = null;
		int currentPage = 1;
		// Counter names start at the third column (after instance name and page)
		int currentDataIdx = 2;

		while (it.hasNext()) {
			Object[] row = (Object[])it.next();
			// A new instance started
			if (!currentInstanceId.equals(row[1])) {
				currentInstanceId = row[1];
				currentEntityId = new Integer(createEntityMapping(row[0], row[0], (String)row[1], (String)row[1]));
				currentInstance = formatInstanceName((String)currentInstanceId);
				// Resetting the counter means the first counter of a new instance starts a new
				// series, even when it has the same name as the last counter of the previous
				// instance.
				currentCounter = "";
				heatMatrixRow = new Object[heatDataSourceFields.length];
				heatMatrixRow[0] = currentInstance;
				// The heat row is inserted with only its name set. Its counter cells are written
				// into this same array later in the loop.
				summaryHeatDataSource.insert(heatMatrixRow);

				dataRow = null;
				currentPage = 1;
				currentDataIdx = 2;

				instanceOvertimeDataMap = new HashMap<>();
				overtimeDataMap.put(currentInstance, instanceOvertimeDataMap);
			}

			if (!currentCounter.equals(row[2])) {
				currentCounter = (String)row[2];

				// Each page row holds the instance, the page number, counter slots at indexes 2 to
				// 4 and the entity id at 5. The row closes once slot 4 is filled. For counters A,
				// B, C and D, page 1 gets A, B and C, and page 2 gets D.
				if (dataRow == null) {
					dataRow = new Object[mainDataSourceFields.length];
					dataRow[0] = currentInstance;
					dataRow[1] = new Integer(currentPage++);
					dataRow[dataRow.length-1] = currentEntityId;

					mainDataSource.insert(dataRow);
				}

				dataRow[currentDataIdx++] = currentCounter;
				if (currentDataIdx == mainDataSourceFields.length - 1) {
					dataRow = null;
					currentDataIdx = 2;
				}

				currentCounterIdx = counterIds.get(currentCounter).intValue();

				overtimeData = new ArrayList<>();
				instanceOvertimeDataMap.put(currentCounter, overtimeData);
			}

			// If the current row has a weekly value, compute its increase over the base
			if (row[7] != null) {
				double weeklyValue = ((Double)row[7]).doubleValue();
				double increasePct = 0;

				if (row[8] != null) {
					double weeklyBase = ((Double)row[8]).doubleValue();

					if (weeklyBase != 0) {
						// For value 120 and base 100 the increase is (120-100)/100*100 = 20. A
						// zero base counts as reaching the severe threshold, and a null base
						// leaves the heat cell unchanged.
						increasePct = (weeklyValue - weeklyBase) / weeklyBase * 100;
					}
					else {
						increasePct = severe;
					}

					// The heat columns are offset so that the counters end at the last column:
					// with numOfCounters 6, index 0 maps to column 7-6+0 = 1 (C1). The cell keeps
					// the largest increase seen.
					if (heatMatrixRow[7-numOfCounters+currentCounterIdx] == null ||
						((Double)heatMatrixRow[7-numOfCounters+currentCounterIdx]).doubleValue() < increasePct)
					{
						heatMatrixRow[7-numOfCounters+currentCounterIdx] = new Double(increasePct);
					}
				}
			}

			// Every row adds its columns 3 to 6 to the current counter's series, whether or not it
			// has a weekly value.
			overtimeData.add(new Object[] {
				row[3],
				row[4],
				row[5],
				row[6]
			});
		}
	}


	protected void releaseResources() {
		summaryHeatDataSource = null;
		overtimeDataMap = null;
		super.releaseResources();
	}


	protected String getDesignName()
	{
		return "ForecastMain";
	}
}
