/*
 * Builds the charts for the data that CAProfileReport places in report parameters (overtime map,
 * apptier legend and palette) and appends them to the chart list registered under the report id in
 * JasperPdfExporter.reportChartsMap. If another scriptlet already registered a list for that id,
 * it reuses that list. beforeReportInit must run before detail rows. Each detail row is handled by
 * its APPTIER and COUNTER fields: a row with a counter gets one chart whose list index is written
 * to the ChartId variable, and the row with a null counter gets three summary charts.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.loc.MultiLevelDictionary;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Map;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

 /*
 * Builds the charts of the cross application profiling report
 */
public class CAProfileScriptlet extends JRDefaultScriptlet {
    
    private ArrayList<FChart> reportCharts;
    
    private int currentChartId = 0;

    private ChartBuilder cb = null;

    private MultiLevelDictionary dict = null;
    
    private String[] apptierLegend = null;
    
    private Color[]  apptierPallet = null;
    
    public void beforeReportInit() throws JRScriptletException {
    	Object reportId = getParameterValue("reportId");
    	if(!JasperPdfExporter.reportChartsMap.containsKey(reportId)) {
    		reportCharts = new ArrayList<FChart>();
    		JasperPdfExporter.reportChartsMap.put(reportId, reportCharts);
    	} else { reportCharts = JasperPdfExporter.reportChartsMap.get(reportId);}
        // Starting at the list size keeps ids equal to list indexes when charts are already
        // present; with 4 charts already in the list, this scriptlet's first chart gets id 4.
        currentChartId = reportCharts.size();
        Object summaryLevel = getParameterValue("summaryLevel");
        cb = new ChartBuilder(((MultiLevelDictionary)getParameterValue("reportDictionary")).getLanguage(), (String)summaryLevel);
        dict = (MultiLevelDictionary)getParameterValue("reportDictionary"); 
        
        //read supplementary data
        apptierLegend =  (String[])getParameterValue(CAProfileReport.apptierLegendParam);
        apptierPallet =  (Color[])getParameterValue(CAProfileReport.apptierPalletParam);
    }

    public void beforeDetailEval() throws JRScriptletException {            
  
        // CAProfileReport inserts exactly one row with a null counter, {"Cross-Tiers", null}, and
        // that row selects the summary branch below.
        String counter = (String) getFieldValue(CAProfileReport.mainDataSourceFields[1]);                                 
        String apptier = (String) getFieldValue(CAProfileReport.mainDataSourceFields[0]);     
        
        Map<String, ArrayList<?>> dataMap = (Map) getParameterValue(CAProfileReport.overtimeDataMapParam);
        
        Map<String, String> params = (Map) getParameterValue("allParams");
        FChart             chart = null;
        if (counter != null) {
            // Keys follow CAProfileReport's naming, for example "Cross-Tiers_Vol" or
            // "<apptier>_Vol".
            ArrayList<?> chartData = dataMap.get(apptier + "_" + counter);
            
            // Cross-tier rows hold a time followed by one value per apptier, so the legend and
            // palette come from the apptier arrays, whose order is the order in which each apptier
            // first appeared.
            if(apptier.equals("Cross-Tiers")) {
               chart = 
                  cb.createStatisticsOvertimeChart(chartData, 
                                                   null,  
                                                   apptierLegend, null, true, new String[]{params.get(counter + "-units")}, true);
               chart.setBreakdownPalette(apptierPallet);                                    
            } else  {
                // The legend is the ${CntrLg} template filled with the counter's own dictionary
                // key, for example "${Vol}".
                String cntrLgd = dict.get("${CntrLg}", 
                        null, new Object[]{"${" + 
                                            counter + 
                                            "}"});
                
                chart = cb.createOvertimeChartWithBaseline (chartData, 
                                                            cntrLgd, 
                                                            dict.getTranslatedStr("BslnLg"), true, new String[]{params.get(counter + "-units")});
            }
            
            reportCharts.add(chart);
            // The value equals the new chart's index only while currentChartId tracks the list
            // size.
            setVariableValue("ChartId", new Integer(currentChartId++));

        } else {
            
            // This branch expects summary datasets for the TotTime, Vol and AvgTime counters. Each
            // row holds an apptier, a counter total and a baseline total.
            ArrayList<?> chartData = dataMap.get("Summary_TotTime");
            chart = cb.createNarrowSummaryChartWithBaseline (chartData, dict.getTranslatedStr("TotTimeLg"), dict.getTranslatedStr("BslnLg"), new String[]{params.get("TotTime-units")});                                    
            reportCharts.add(chart);
            
            
            String lg = dict.get("${CntrLg}", 
                                 null, new Object[]{"${Vol}"});
            
            chartData = dataMap.get("Summary_Vol");
            chart = cb.createNarrowSummaryChartWithBaseline (chartData, lg, dict.getTranslatedStr("BslnLg"), new String[]{params.get("Vol-units")});
            reportCharts.add(chart);
            
            chartData = dataMap.get("Summary_AvgTime");
            chart = cb.createNarrowSummaryChartWithBaseline (chartData, dict.getTranslatedStr("AvgTimeLg"), dict.getTranslatedStr("BslnLg"), new String[]{params.get("AvgTime-units")});
            reportCharts.add(chart);

            // The summary row adds three charts but sets no ChartId. Advancing the id by 3 keeps
            // it equal to the index the next chart gets in the shared list.
            currentChartId += 3;
        }        
    }
    
}
