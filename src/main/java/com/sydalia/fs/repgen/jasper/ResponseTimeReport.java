/*
 * Prepares the data behind a response time report: one main-page row per instance and, for each
 * instance, a cumulative chart series on a step grid from min_x to max_x. The query results are
 * read in one pass. A Total row opens an instance and stores its execution count, and the
 * non-Total rows after it add their four per-step counts to running totals that become chart rows.
 * Each instance's Object[] entry (execution count, chart rows, last bar total) goes into
 * repParameters as overtimeDataMap, where ResponseTimeScriptlet reads it by INSTANCE_NAME.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.repgen.RepGenException;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ResponseTimeReport extends JasperReport {

	//parameters
	public static final String minXParam = "min_x";
	public static final String maxXParam = "max_x";
	public static final String stepParam = "step";


	public static DecimalFormat stepFormat = new DecimalFormat("0.##");
	
	/**
	 * Column positions in each result row. Position 2 holds the execution count on Total rows and
	 * the step value on other rows.
	 */
	protected static final int typeIdx = 0;
	protected static final int instanceIdx = 1;
	
	protected static final int stepIdx = 2;
	
	protected static final int execIdx = 2;
	protected static final int noSlaIdx = 3;
	protected static final int greenIdx = 4;
	protected static final int yellowIdx = 5;
	protected static final int redIdx = 6;
	
	protected static final String totalType = "Total";
	protected static final String m_summaryType = "Summary";


	protected static final String[] mainDataSourceFields = 
		new String[]{"INSTANCE_NAME"};
	
	protected static final String overtimeDataMapParam = "overtimeDataMap";

	/**
	 * Parsed from the report parameters in buildDataSource. All three must parse as doubles before
	 * any row is read.
	 */
	private double minX = 0;
	private double maxX = 0;
	private double step = 0;
	
	public ResponseTimeReport(String repName){
		super(repName);
	}
	
	@Override
	protected void buildDataSource() throws RepGenException {

		super.buildDataSource();

		minX = Double.parseDouble(getParameterValue(minXParam));
		maxX = Double.parseDouble(getParameterValue(maxXParam));
		step = Double.parseDouble(getParameterValue(stepParam));

		addToOpenPageDataSource(repDict.get("${RspMin}",repParameters, new Object[]{getParameterValue(minXParam)}));
		addToOpenPageDataSource(repDict.get("${RspMax}",repParameters, new Object[]{getParameterValue(maxXParam)}));
		addToOpenPageDataSource(repDict.get("${RspStep}",repParameters, new Object[]{getParameterValue(stepParam)}));
		// main data

		mainDataSource = new ReportDataSource(mainDataSourceFields);

		// Rows must come grouped by instance and type, with each instance's Total row first,
		// because the map entry a later row reads is created only by the Total row. Steps within a
		// group should ascend for the gap logic below.
		Iterator<?> it = reportResults.iterator();

		String currentInstance = "";
		String currentInstanceId = "";
		String currentType = "";
		String prevType = "";
		String prevInstance = "";
		boolean summaryDataExists = false;
		double prevStep = minX;
		double currentStep = 0;
		double[] cumulative = null;
		// A copy of the most recent chart row's values, used to pad a finished series up to max_x.
		Object[] currRow = new Object[5];
		
		ArrayList<Object[]> chartData = null;
		HashMap<String,Object[]> instanceOvertimeDataMap = new HashMap<String,Object[]>();
		
		// Stored before filling, so the map held in the parameters is the one populated below.
		repParameters.put(overtimeDataMapParam,instanceOvertimeDataMap);
		
		Object[] dataRow = null;


		int instanceCount = 0;
		while (it.hasNext()) {
			
			// insert basic row
			Object[] row = (Object[]) it.next();
			currentType = (String) row[typeIdx];
			// A new group starts when the instance id, the type or the formatted instance name
			// differs from the previous row.
			if (!currentInstanceId.equals(row[instanceIdx]) 
					|| !currentType.equals(prevType)
					|| !currentInstance.equals(prevInstance)) {
				currentInstanceId = (String) row[instanceIdx];
				currentInstance = formatInstanceName(currentInstanceId);
				// A Total row creates only the main row and the map entry, with the last bar total
				// starting at 0. It adds no chart point and skips the step logic through continue.
				if(currentType.equals(totalType)){
					summaryDataExists = false;
					dataRow = new Object[mainDataSourceFields.length];
					mainDataSource.insert(dataRow);

					dataRow[0] = currentInstance;
					
					Object[] data = new Object[3];
					data[0] = row[execIdx]; // execution count
					data[1] = new ArrayList<Object[]>(); // chart data
					data[2] = new Double(0);
					instanceOvertimeDataMap.put(currentInstance, data);
					instanceCount++;
					continue;
					
				} else {
					summaryDataExists = true;
					// When a new non-Total group follows a Summary group, the earlier instance's
					// series is closed first: it is padded to max_x and its last bar total is
					// recorded.
					if(prevType.equals(m_summaryType)){
						fillHolesToMax(currentStep, chartData, currRow);
						updateLastBar(instanceOvertimeDataMap, prevInstance, currRow);
					}
						
					Object[] data = instanceOvertimeDataMap.get(currentInstance);
					chartData = (ArrayList<Object[]>) data[1];
					// Running totals restart for each group in noSlaIdx, greenIdx, yellowIdx,
					// redIdx order, and the gap check restarts from min_x.
					cumulative = new double[]{0,0,0,0};
					prevStep = minX;
				}
			}
			
			
			currentStep = ((Double)row[stepIdx]).doubleValue();
			
			// A jump larger than 1.2 steps means steps are missing, and each missing step is
			// filled with the totals so far. For example, with min_x 0 and step 1, a first step of
			// 3 gives 3 > 1.2, so i runs over 1 and 2 and adds rows labelled 1 and 2 with zero
			// totals before the row for 3.
			if(currentStep - prevStep > step*1.2){
				for(int i=1; i < (currentStep - prevStep)/step; i++){
					dataRow = new Object[5];
					dataRow[0] = stepFormat.format(new Double(prevStep + i * step));
					dataRow[1] = new Double(cumulative[0]);
					dataRow[2] = new Double(cumulative[1]);
					dataRow[3] = new Double(cumulative[2]);
					dataRow[4] = new Double(cumulative[3]);
					chartData.add(dataRow);
				}
			}
			
			// Values accumulate, so each chart row holds the counts up to and including its step.
			cumulative[0] += ((Double)row[noSlaIdx]).doubleValue();
			cumulative[1] += ((Double)row[greenIdx]).doubleValue();
			cumulative[2] += ((Double)row[yellowIdx]).doubleValue();
			cumulative[3] += ((Double)row[redIdx]).doubleValue();
			dataRow = new Object[5];
			// Labels use at most two decimals; for example, 2.5 stays "2.5" and 3.0 becomes "3".
			dataRow[0] = stepFormat.format(row[stepIdx]);
			dataRow[1] = new Double(cumulative[0]);
			dataRow[2] = new Double(cumulative[1]);
			dataRow[3] = new Double(cumulative[2]);
			dataRow[4] = new Double(cumulative[3]);
			
			chartData.add(dataRow);  
			
			currRow[0] = dataRow[0];
			currRow[1] = dataRow[1];
			currRow[2] = dataRow[2];
			currRow[3] = dataRow[3];
			currRow[4] = dataRow[4];
			
			prevStep = currentStep;
			prevType = currentType;
			//the below code ensures that prevInstance stays unchanged
			//if currentInstance doesn't change on the next pass
			if(!prevInstance.equals(currentInstance)){
				prevInstance = currentInstance;
			}
		}
		
		// The last group is closed after the loop. If the last instance has only a Total row, it
		// gets an all-zero series; otherwise its series is padded to max_x and its last bar total
		// is stored.
		if(!summaryDataExists){
			if(instanceCount > 0)
				zeroedChart(currentInstance, instanceOvertimeDataMap, chartData);
		} else {
			fillHolesToMax(currentStep,chartData,currRow);
			
			updateLastBar(instanceOvertimeDataMap, prevInstance,
					dataRow);
		}

		// The instance count message replaces slot 1 of the first open-page row. The singular term
		// is used for counts of 0 and 1.
		String instanceTerm = getParameterValue("instanceTerm");
		String instancePlural = getParameterValue("instancePlural");

		((Object[])openPageDataSource.data.get(0))[1] = repDict.get("${RespTimeNumOfInst}", null, new Object[]{""+instanceCount,instanceCount<2 ? instanceTerm : instancePlural});

	}

	/**
	 * Fills the instance's list with zero rows from min_x + step until a value reaches max_x; for
	 * example, min_x 0, max_x 2.5 and step 1 give labels 1, 2 and 3. The list is taken from the
	 * map entry, not from the chartData argument, and the last bar total is set to 0.
	 */
	protected void zeroedChart(String currentInstance,
			HashMap<String,Object[]> instanceOvertimeDataMap,
			ArrayList<Object[]> chartData) {
		Object[] data;
		data = instanceOvertimeDataMap.get(currentInstance);
		chartData = (ArrayList<Object[]>) data[1];
		double currentStep = minX;
		while(currentStep < maxX){
			currentStep += step;
			Object[] dataRow = new Object[5];
			
			dataRow[0] = stepFormat.format(new Double(currentStep));
			dataRow[1] = new Double(0);
			dataRow[2] = new Double(0);
			dataRow[3] = new Double(0);
			dataRow[4] = new Double(0);
			chartData.add(dataRow);
		}
		Object[] updateData = instanceOvertimeDataMap.get(currentInstance);
		updateData[2] = new Double(0);
	}

	/**
	 * Extends a series by whole steps while at least one step remains before max_x, repeating the
	 * last cumulative values. For example, a last step of 7 with max_x 10 and step 1 adds 8, 9 and
	 * 10. Nothing is added when currentStep is already at or past max_x.
	 */
	protected void fillHolesToMax(double currentStep,
			ArrayList<Object[]> chartData, Object[] currRow) {
		if(currentStep < maxX){
			while(maxX - currentStep >= step){
				currentStep += step;
				Object[] dataRow = new Object[5];
				
				dataRow[0] = stepFormat.format(new Double(currentStep));
				dataRow[1] = currRow[1];
				dataRow[2] = currRow[2];
				dataRow[3] = currRow[3];
				dataRow[4] = currRow[4];
				chartData.add(dataRow);
			}
		}
	}

	/**
	 * Stores in slot 2 of the instance's entry the sum of the row's four cumulative columns, which
	 * is the total count at the last step. The row must hold Doubles at positions 1 to 4, and the
	 * instance must already have an entry.
	 */
	protected void updateLastBar(HashMap<String, Object[]> instanceOvertimeDataMap,
			String prevInstance, Object[] dataRow) {
		Object[] updateData = instanceOvertimeDataMap.get(prevInstance);
		
		updateData[2] = new Double(((Double)dataRow[1]).doubleValue() + ((Double)dataRow[2]).doubleValue() + ((Double)dataRow[3]).doubleValue() + ((Double)dataRow[4]).doubleValue());
	}

	@Override
	protected void releaseResources() {
		super.releaseResources();
		
	}

	@Override
	protected String getDesignName() {
		return "ResponseTimeMain";
	}

}
