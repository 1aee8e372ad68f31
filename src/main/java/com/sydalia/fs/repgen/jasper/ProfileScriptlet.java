/*
 * Builds chart objects while a profile report fills and publishes their positions so report
 * elements can find them. beforeReportInit ties the instance to a chart list kept per report id in
 * JasperPdfExporter, and to a ChartBuilder. beforeGroupInit builds summary charts for a counter
 * group, and beforeDetailEval builds overtime charts for one entity; both go through createCharts.
 * Each createCharts call replaces chartIds with one entry per input slot: the index of the stored
 * chart, or null for an empty slot.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.loc.MultiLevelDictionary;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Map;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

public class ProfileScriptlet extends JRDefaultScriptlet {
	/**
	 * Rebuilt by every createCharts call; entry i refers to chart data slot i of that call.
	 */
	public ArrayList<Integer> chartIds;   			// list of chart's index in the reportCharts 
	                                                // for additional information see ProfileScriptlet.beforeGroupInit()
	
	protected ArrayList<FChart> reportCharts;		// list of charts in report
	        
	/**
	 * Starts at the shared list's size and grows by one per stored chart, so ids continue after
	 * charts already held under the same report id.
	 */
	protected int currentChartId = 0;
	
	/**
	 * One-shot flags, consumed by isFirstSummary and isFirstOvertime.
	 */
	protected boolean firstSummary = true;
	protected boolean firstOvertime = true;
	
    protected ChartBuilder cb = null;	// instance to build charts;
    
    /**
     * Returns true only on the first call.
     */
    public boolean isFirstSummary() {
    	boolean rc = firstSummary;
    	firstSummary = false;
    	return rc;
    }

    /**
     * Returns true only on the first call.
     */
    public boolean isFirstOvertime() {
    	boolean rc = firstOvertime;
    	firstOvertime = false;
    	return rc;
    }

    /**
     * Must run before the group and detail hooks, which use reportCharts and cb.
     */
    public void beforeReportInit() throws JRScriptletException {
    	Object reportId = getParameterValue("reportId");
    	if (!JasperPdfExporter.reportChartsMap.containsKey(reportId)) {
    		reportCharts = new ArrayList<FChart>();
    		JasperPdfExporter.reportChartsMap.put(reportId, reportCharts);
    	}
    	else
    		reportCharts = JasperPdfExporter.reportChartsMap.get(reportId);
    	currentChartId = reportCharts.size();
    	
    	Object summaryLevel = getParameterValue("summaryLevel");
    	cb = new ChartBuilder(((MultiLevelDictionary)getParameterValue("reportDictionary")).getLanguage(), (String)summaryLevel);
     }
    
    @SuppressWarnings("unchecked")
    public void beforeGroupInit(String group) throws JRScriptletException {
    	// Groups without a ranking source map or a counter type get no charts.
    	if(getParameterValue("rankingDataSourceMap") == null || getFieldValue("COUNTER_TYPE") == null)
    		return;
    	
    	ReportDataSource rankingDataSource = (ReportDataSource) ((Map) getParameterValue("rankingDataSourceMap")).get(getFieldValue("COUNTER_TYPE"));
    	if (rankingDataSource != null)
    		rankingDataSource.reset();

        // chartDataMap holds one map per instance; its 'instance:' plus counter entry is an array
        // of chart data slots.
        Map chartDataMap = (Map) getParameterValue("chartDataMap");
        Map instanceDataMap = (Map) chartDataMap.get(getParameterValue("currentInstance"));
        // Summary charts are built only when the row marks a summary page.
        if(((Integer)getFieldValue("SUMMARY_PAGE")).intValue() == 1) {
        	Object[] summaryData = (Object[]) instanceDataMap.get("instance:"+ getFieldValue("COUNTER_TYPE"));
    		createCharts(summaryData, true);
        }
	}

    @SuppressWarnings("unchecked")
    public void beforeDetailEval() throws JRScriptletException {
    	// Only rows with an entity NAME on a details page get overtime charts.
    	if (getFieldValue("NAME") != null && ((Integer)getFieldValue("DETAILS_PAGE")).intValue() == 1) {
    		Map chartDataMap = (Map) getParameterValue("chartDataMap");
    		Map instanceDataMap = (Map) chartDataMap.get(getParameterValue("currentInstance"));
    		Map<String, Object[]> entityDataMap = (Map<String, Object[]>) instanceDataMap.get(getFieldValue("NAME"));
    		ArrayList overtimeChartsList = (ArrayList) getParameterValue("overtimeChartsList");
    		// Slots follow the order of overtimeChartsList and are looked up by each definition's
    		// id, so chartIds lines up with that list; an id with no data leaves a null slot.
    		Object entityData[] = new Object[overtimeChartsList.size()];
    		for (int i=0; i<overtimeChartsList.size(); i++)
    			entityData[i] = entityDataMap.get(((ChartDefinition)(overtimeChartsList.get(i))).getId());
    		createCharts(entityData, false);
    	}
    }

    /**
     *
     * @param chartData
     * @param summary
     * @throws JRScriptletException
     */
    protected void createCharts(Object[] chartData, boolean summary) throws JRScriptletException {
    	// Each non-null slot is an Object[] whose element 0 is the ChartDefinition, while elements
    	// 1 and 2 hold the data series the chosen builder method takes.
    	chartIds = new ArrayList<Integer>();
    	
    	for (int i=0; i<chartData.length; i++) 
    	{
            // A null slot records a null id, so positions in chartIds match positions in
            // chartData.
            if (chartData[i] != null) {
                ChartDefinition chartDef = (ChartDefinition)((Object[])chartData[i])[0];
                try {
                	FChart chart = null;
                    // The type letter selects the builder: B is a two-field baseline chart, C
                    // breakdown, S statistics, L scalability, E events. The summary flag picks the
                    // summary variant, and L reuses the statistics chart for summaries.
                    if(chartDef.getType() == 'B') {
                    	// Baseline charts read the legends of the first two left fields, for
                    	// counter and baseline.
                    	ArrayList<?> fields = chartDef.getLeftFields();
                        if(summary)
	    	                chart = cb.createSummaryChartWithBaseline((ArrayList)((Object[])chartData[i])[1], ((ChartDefinition.Field) fields.get(0)).legend, ((ChartDefinition.Field) fields.get(1)).legend, chartDef.getUnits());
	                    else
		    	            chart = cb.createOvertimeBarChartWithBaseline((ArrayList)((Object[])chartData[i])[1], ((ChartDefinition.Field) fields.get(0)).legend, ((ChartDefinition.Field) fields.get(1)).legend, true, chartDef.getUnits());
                        // Baseline charts colour counter and baseline from the first two palette
                        // entries; other types pass the whole palette to the chart.
                        Color[] pallet = chartDef.getPallet();
                        chart.setCounterColor(pallet[0]);
                        chart.setBaselineColor(pallet[1]);
                    }
                    else {
                    	if (chartDef.getType() == 'C') {
                    		if(summary)
                    			chart = cb.createBreakdownSummaryChart((ArrayList)((Object[])chartData[i])[1], chartDef.getLeftLegend(), chartDef.getUnits());
                    		else
                    			chart = cb.createBreakdownOvertimeBarChart((ArrayList)((Object[])chartData[i])[1], chartDef.getLeftLegend(), true, chartDef.getUnits());
                    	}
                    	else if (chartDef.getType() == 'S') {
                    		if(summary)
                    			chart = cb.createStatisticsSummaryChart((ArrayList)((Object[])chartData[i])[1], (ArrayList)((Object[])chartData[i])[2], chartDef.getLeftLegend(), chartDef.getRightLegend(), chartDef.getUnits());
                    		else
                    			chart = cb.createStatisticsOvertimeChart((ArrayList)((Object[])chartData[i])[1], (ArrayList)((Object[])chartData[i])[2], chartDef.getLeftLegend(), chartDef.getRightLegend(), true, chartDef.getUnits(), false);
                    	}
                    	else if (chartDef.getType() == 'L') {
                    		if(summary)
                    			chart = cb.createStatisticsSummaryChart((ArrayList)((Object[])chartData[i])[1], (ArrayList)((Object[])chartData[i])[2], chartDef.getLeftLegend(), chartDef.getRightLegend(), chartDef.getUnits());
                    		else
                    			chart = cb.createScalabilityOvertimeChart((ArrayList)((Object[])chartData[i])[1], (ArrayList)((Object[])chartData[i])[2], chartDef.getLeftLegend(), chartDef.getRightLegend(), true, chartDef.getUnits());
                    	}
                    	else if (chartDef.getType() == 'E') {
                    		// Event charts are built only for overtime pages.
                    		if(!summary)
                    			chart = cb.createEventOvertimeChart((ArrayList)((Object[])chartData[i])[1], (ArrayList)((Object[])chartData[i])[2], chartDef.getLeftLegend(), chartDef.getRightLegend(), chartDef.getUnits());
                    	}
                    	chart.setBreakdownPalette(chartDef.getPallet());
                    }
                    // Each stored chart consumes exactly one id, in the same step as it is
                    // appended.
                    reportCharts.add(chart);

                    chartIds.add(new Integer(this.currentChartId++));
                }
                catch (Exception e) {
                	e.printStackTrace();
                    // Any failure stops the fill as a scriptlet exception after printing the
                    // trace.
                    throw new JRScriptletException(e);
                }
            }
            else
            	chartIds.add(null);
        }
    }

}
