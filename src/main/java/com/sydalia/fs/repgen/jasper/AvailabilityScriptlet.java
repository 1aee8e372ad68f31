/*
 * Builds two charts for each detail row that has data, and appends them to a chart list that is
 * registered in JasperPdfExporter.reportChartsMap under the report's "reportId" parameter. The
 * first is an unavailability bar chart and the second an availability chart with a threshold.
 * beforeReportInit must run first, because it creates that list and reads the dictionary,
 * ChartBuilder, overtime data map, legends and units from report parameters. A chart's id is its
 * position in the list, and the getters return the ids given to the latest row's charts.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.loc.MultiLevelDictionary;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Map;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

public class AvailabilityScriptlet extends JRDefaultScriptlet {
    
    /**
     * Charts of this report in creation order; a chart's index here is the id stored in the id
     * fields.
     */
    private ArrayList<FChart> reportCharts = null;
    
    /**
     * Next id to give out; starting at 0 matches the fresh, empty list that beforeReportInit
     * always registers.
     */
    private int currentChartId = 0;
    
    private MultiLevelDictionary dict = null;
    
    private ChartBuilder cb = null;
    
    private int sumAvailChartId = 0;
    
    private int sumUnavailChartId = 0;
    
    private int availChartId = 0;
    
    private int unavailChartId = 0;
    
    /**
     * One colour per entry of availlegend, in the same order; unavailPallet has the single colour
     * for unavaillegend.
     */
    private Color[] availPallet = {new Color(176439), 
                                   new Color(218, 240, 253),
                                   new Color(2320385)};
    private Color[] unavailPallet = {new Color(14353921)};
    
    private String[] availlegend = null;
    
    private String[] unavaillegend = null;
    
    /**
     * Keyed "<CONTAINER_NAME>_<NAME>". Element [1] is the unavailability dataset, and element [0]
     * is an Object[] holding the availability dataset and a Double max.
     */
    private Map<String, Object[]> dataMap;

    
    private String[] avUnits = null; 
    
    private String[] unavUnits = null; 
    
    public void beforeReportInit() throws JRScriptletException {
    	Object reportId = getParameterValue("reportId");
    	reportCharts = new ArrayList<FChart>();
    	// put replaces any list already registered under the same id, so charts from an earlier
    	// run with that id are dropped from the map.
    	JasperPdfExporter.reportChartsMap.put(reportId, reportCharts);
        dict = (MultiLevelDictionary)getParameterValue("reportDictionary"); 
        Object summaryLevel = getParameterValue("summaryLevel");
        cb = new ChartBuilder(((MultiLevelDictionary)getParameterValue("reportDictionary")).getLanguage(), (String)summaryLevel);
        
        dataMap = (Map) getParameterValue("overtimeDataMap"); 
        
        availlegend = new String[] {dict.getTranslatedStr("AvailLg"), 
                                    dict.getTranslatedStr("UnknownLg"), 
                                    dict.getTranslatedStr("ThreshLg")};
        unavaillegend = new String[] {dict.getTranslatedStr("UnavailLg")};

        avUnits = new String[] { "%"};
        unavUnits = new String[] { "hh:mm:ss"};
        
    }
    
    public int getSumAvailChartId() {
        return sumAvailChartId;
    }
    
    public int getSumUnavailChartId() {
        return sumUnavailChartId;
    }
    
    public int getAvailChartId() {
        return availChartId;
    }
    
    public int getUnavailChartId() {
        return unavailChartId;
    }
    
    public void beforeDetailEval() throws JRScriptletException {
 
        // For example, container "web" and name "srv1" give the key "web_srv1".
        Object[] sumData = dataMap.get(getFieldValue("CONTAINER_NAME") + "_" + getFieldValue("NAME"));
        FChart chart = null;
        // A row with no data adds no charts and leaves both ids at the values set for the previous
        // row.
        if(sumData == null) return;
        
        // The unavailability chart is added first, so on an empty list a row gets unavailChartId 0
        // and availChartId 1, and the next row gets 2 and 3.
        chart = cb.createBreakdownOvertimeBarChart ((ArrayList<?>)sumData[1], unavaillegend, true, unavUnits);
        chart.setBreakdownPalette(unavailPallet);
        reportCharts.add(chart);
        unavailChartId  = currentChartId++;

        ArrayList<?> ds = ((ArrayList<?>) ((Object[])sumData[0])[0]);
        Double max = (Double)((Object[])sumData[0])[1];
        chart = cb.createOvertimeChartWithThreshold(ds, availlegend, true, max, avUnits);
        chart.setBreakdownPalette(availPallet);
        reportCharts.add(chart);
        availChartId  = currentChartId++;
    }    
}
