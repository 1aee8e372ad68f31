/*
 * Builds every chart a report needs before the report is filled and stores them in
 * JasperPdfExporter.reportChartsMap under the report's "reportId" parameter. Several scriptlet
 * runs for the same report id share one list. beforeReportInit creates or finds that list and then
 * builds four groups of charts in a fixed order: OS summary, OS overtime, apptier overtime and
 * apptier summary. Each chart's index in the shared list is recorded in chartIds. beforeDetailEval
 * resets the ranking data source for the current page before each detail is evaluated.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.loc.MultiLevelDictionary;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.ArrayList;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

public class ApptierLoadBalanceScriptlet extends JRDefaultScriptlet {
	
	/*
	 * Chart ids created by this scriptlet
	 */
	public ArrayList<Integer> chartIds;
	
	
	private ArrayList<FChart> reportCharts;
	
	/**
	 * Next index to hand out; it starts at the shared list's size so that a later run for the same
	 * report appends after earlier charts instead of reusing their ids.
	 */
	private int currentChartId = 0;

	public ApptierLoadBalanceScriptlet() {
		super();
	}
	
	public void beforeReportInit() throws JRScriptletException {
//    	find if there already was chart set defined for this report
		Object reportId = getParameterValue("reportId");
		// The first run for a report id creates and registers the list; later runs reuse it.
		if (!JasperPdfExporter.reportChartsMap.containsKey(reportId)) {
			reportCharts = new ArrayList<FChart>();
			JasperPdfExporter.reportChartsMap.put(reportId, reportCharts);
		} else {
			reportCharts = JasperPdfExporter.reportChartsMap.get(reportId);
		}
//		currentChartId is always current size of the array
		currentChartId = reportCharts.size();
		
		chartIds = new ArrayList<Integer>();
//		report charts are created for all pages 
    	createReportCharts();
    }

    
    private void createReportCharts() throws JRScriptletException {
    	Object summaryLevel = getParameterValue("summaryLevel");
		ChartBuilder cb = new ChartBuilder(((MultiLevelDictionary)getParameterValue("reportDictionary")).getLanguage(), (String)summaryLevel);

//  	create avg stroke for os charts
    	Stroke avgStroke = new BasicStroke(3, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10,
    			new float[] {10,10,}, 1);

    	String[] osOvertimeChartsUnits = (String[]) getParameterValue("osOvertimeChartsUnits");
    	
    	MultiLevelDictionary dict = (MultiLevelDictionary)getParameterValue("reportDictionary");

    	ArrayList[] osSummaryChartsData = (ArrayList[])getParameterValue("osSummaryChartsData");
    	// The four legend entries pair in order with the four palette colours below.
    	String[] osSummaryLegend = new String[] {dict.getTranslatedStr("UnderldLg"), dict.getTranslatedStr("OverldLg"),
    			dict.getTranslatedStr("NormalldLg"), dict.getTranslatedStr("AvgLg")};
    	
    	Color[] osSummaryPallet = new Color[] {new Color(0xf18a90), new Color(0x99116e), new Color(0x7db546), new Color(0x88c4e4)};
//    	create OS Summary charts
		for ( int i = 0; i < osSummaryChartsData.length; i++ ) {		
//			get overtime ArrayList data
			ArrayList cntOvertimeData = osSummaryChartsData[i];
//			create chart
			FChart chart = cb.createSummaryChartWithThreshold(cntOvertimeData, osSummaryLegend, new String[] {osOvertimeChartsUnits[i]});
			chart.setBreakdownPalette(osSummaryPallet);
			chart.setStatisticsStrokes(new Stroke[] {avgStroke});
			reportCharts.add(chart);
			chartIds.add(new Integer(currentChartId++));
		}	
		
//	    create os overtime charts
    	int numOfServers = ((Integer)getParameterValue("numOfServers")).intValue();
    	// Slot 0 of the OS legend and strokes is the average, then one entry per server; for 2
    	// servers the legend is {avg, "1", "2"}, overtimeLegend is {"1", "2"}, and the strokes are
    	// dashed, solid, solid.
    	String[] osOvertimeLegend = new String[numOfServers + 1];
    	String[] overtimeLegend = new String[numOfServers];
    	osOvertimeLegend[0] = dict.getTranslatedStr("AvgLg");
    	Stroke[] strokes = new Stroke[numOfServers + 1];
    	strokes[0] = avgStroke;
    	for (int i = 1; i <= numOfServers; i++) {
    		osOvertimeLegend[i] = ""+i;
    		overtimeLegend[i - 1] = "" + i;
    		strokes[i] = new BasicStroke(3);
    	}

//    	create overtime pallets
    	ArrayList overtimePalletArray = (ArrayList)getParameterValue("overtimePalletArray");
    	
//		create os overtime  charts
    	ArrayList[] osOvertimeChartsData = (ArrayList[])getParameterValue("osOvertimeChartsData");
		for ( int i = 0; i < osOvertimeChartsData.length; i++ ) {		
			// Each OS overtime chart takes its own palette from overtimePalletArray at the same
			// index.
			Color[] osoPallet = (Color[])overtimePalletArray.get(i);
//			get overtime ArrayList data
			ArrayList cntOvertimeData = osOvertimeChartsData[i];
			FChart chart = cb.createStatisticsOvertimeChart(cntOvertimeData, null, osOvertimeLegend, null, true, new String[] {osOvertimeChartsUnits[i]}, true);
			chart.setBreakdownPalette(osoPallet);
			chart.setStatisticsStrokes(strokes);
			reportCharts.add(chart);
			chartIds.add(new Integer(currentChartId++));
		}
		
		Color[] pallet = new Color[numOfServers];
		// Drops the first colour of the first palette (the one paired with the average entry) and
		// copies the next numOfServers colours; e.g. with 2 servers, entries 1 and 2 are copied,
		// so that palette needs at least numOfServers + 1 colours or arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(overtimePalletArray.get(0), 1, pallet, 0, numOfServers);

    	String[] apptierChartsUnits = (String[]) getParameterValue("apptierChartsUnits");
    	ArrayList[] apptierOvertimeChartsData = (ArrayList[])getParameterValue("apptierOvertimeChartsData");
//		create apptier overtime charts
		for ( int i = 0; i < apptierOvertimeChartsData.length; i++ ) {		
//			get overtime ArrayList data
			ArrayList cntOvertimeData = apptierOvertimeChartsData[i];
			// Apptier overtime charts use the server-only legend and set no statistics strokes.
			FChart chart = cb.createStatisticsOvertimeChart(cntOvertimeData, null, overtimeLegend, null, true, new String[] {apptierChartsUnits[i]}, true);	
			chart.setBreakdownPalette(pallet);
			reportCharts.add(chart);
			chartIds.add(new Integer(currentChartId++));
		}

//		create apptier summary charts
    	Object[] apptierSummaryChartData = (Object[])getParameterValue("apptierSummaryChartData");
    	// apptierSummaryChartData is packed as {ArrayList[] data, String[] legend, Color[]
    	// palette}.
    	ArrayList[] dataSource = (ArrayList[])apptierSummaryChartData[0];
    	String[] legend = (String[])apptierSummaryChartData[1];
    	Color[] apptierPallet = (Color[])apptierSummaryChartData[2];
    	
		for ( int i = 0; i < dataSource.length; i++ ) {		
			// apptierChartsUnits is shared by both apptier loops through the index i.
			FChart chart = cb.createSummaryBalancingChart(dataSource[i], legend, new String[] {apptierChartsUnits[i]});
			chart.setBreakdownPalette(apptierPallet);
			reportCharts.add(chart);
			chartIds.add(new Integer(currentChartId++));
		}	
    	
    }
    
    /**
     * PAGE is 1-based, hence page - 1; resetting lets that page's ranking data be read again from
     * the start, and a missing parameter, missing field or null entry leaves nothing to reset.
     */
    public void beforeDetailEval() throws JRScriptletException {
    	ArrayList rankingDS = (ArrayList)getParameterValue("rankingDataSourceArray");
    	Integer page = (Integer)getFieldValue("PAGE");

    	if ((rankingDS != null) && (page != null)) {
    		ReportDataSource rankingDataSource = (ReportDataSource)rankingDS.get(page-1);	
    
    		if (rankingDataSource == null) {
    			return;
    		}
    		rankingDataSource.reset();
    	}
	}

}
