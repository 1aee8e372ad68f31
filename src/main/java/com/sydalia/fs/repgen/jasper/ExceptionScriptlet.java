package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.loc.MultiLevelDictionary;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Map;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

/** 
 * Prepares the exception bar charts of a report and stores them in the per-report chart buffer.
 */
public class ExceptionScriptlet extends JRDefaultScriptlet {
	
private ArrayList<FChart> reportCharts = null;
	
	private int currentChartId = 0;
	
	private MultiLevelDictionary dict = null;
	
	ChartBuilder cb = null;
	
	/**
	 * we add a chart buffer per report to contain it and before init we create
	 * a reference to this buffer.
	 */
	public void beforeReportInit( ) throws JRScriptletException
	{
		Object reportId = getParameterValue("reportId");
		// The buffer is shared by every fill that passes the same "reportId", so a second run
		// appends to the charts of the first instead of replacing them.
		if(! JasperPdfExporter.reportChartsMap.containsKey(reportId)) {
			reportCharts = new ArrayList<FChart>();
			JasperPdfExporter.reportChartsMap.put(reportId, reportCharts);
		}
		else {
			reportCharts = JasperPdfExporter.reportChartsMap.get(reportId);
		}
		
		// Chart ids continue from the buffer's current size, so each id equals the index of its
		// chart in the shared list, e.g. three stored charts make the next id 3.
		currentChartId = reportCharts.size(); //set chart Id to be placed in the chart placeholder
		
		dict = (MultiLevelDictionary)getParameterValue("reportDictionary");
		Object summaryLevel = getParameterValue("summaryLevel");
		// The "summaryLevel" parameter must hold a String or the cast fails before any row is
		// filled.
		cb = new ChartBuilder(dict.getLanguage(), (String)summaryLevel);
	}
	
	/**
	 * Builds one exception bar chart per detail row from up to three counters, C1NAME to C3NAME,
	 * filled in order; a null C2NAME means one counter and a null C3NAME means two.
	 */
	public void beforeDetailEval( ) throws JRScriptletException {
		ArrayList[] overtimeData = null;
		String[] counterTitle = null;
		
		//setting overtime data for specific instance in the relevant summary field
		Map overtimeDataMap = (Map)getParameterValue("overtimeDataMap");
		
		// A missing instance or entity entry yields a null map here and fails with a
		// NullPointerException outside the try block, which aborts the fill.
		Map instanceDataMap = (Map)overtimeDataMap.get(getParameterValue("currentInstance"));
		Map entityDataMap = (Map)instanceDataMap.get(getFieldValue("NAME"));
		
		String c1=(String)getFieldValue("C1NAME");
		String c2=(String)getFieldValue("C2NAME");
		String c3=(String)getFieldValue("C3NAME");
		
		Map<String,Object> params = (Map<String,Object>)getParameterValue("allParams");
		
		Color[] pallet = new Color[3];
		String[] units =  null;
		
		try {
			// Each counter's colour parameter must be a decimal integer string, e.g. "16711680"
			// gives pure red; unset palette slots stay null.
			pallet[0] = new Color(Integer.parseInt((String)params.get(c1+"-color")));
			
			if(c2 == null) {
				//one counter
				overtimeData = new ArrayList[] {(ArrayList)entityDataMap.get(c1)};
				counterTitle = new String[] {dict.get("$TC{${"+c1+"}}",params,null)};
				units = new String[] {(String)params.get(c1+"-units")};
				
			}else if(c3 == null) {
				//two counters
				overtimeData = new ArrayList[] {(ArrayList)entityDataMap.get(c1),(ArrayList)entityDataMap.get(c2)};
				counterTitle = new String[] {dict.get("$TC{${"+c1+"}}",params,null),dict.get("$TC{${"+c2+"}}",params,null)};
				units = new String[] {(String)params.get(c1+"-units"),(String)params.get(c2+"-units")};
				pallet[1] = new Color(Integer.parseInt((String)params.get(c2+"-color")));
			
			}else {
				//three counters
				overtimeData = new ArrayList[] {(ArrayList)entityDataMap.get(c1),(ArrayList)entityDataMap.get(c2),(ArrayList)entityDataMap.get(c3)};
				counterTitle = new String[] {dict.get("$TC{${"+c1+"}}",params,null),dict.get("$TC{${"+c2+"}}",params,null),dict.get("$TC{${"+c3+"}}",params,null)};
				units = new String[] {(String)params.get(c1+"-units"),(String)params.get(c2+"-units"),(String)params.get(c3+"-units")};
				pallet[1] = new Color(Integer.parseInt((String)params.get(c2+"-color")));
				pallet[2] = new Color(Integer.parseInt((String)params.get(c3+"-color")));
			}
			
			// Only failures in chart creation abort the report; they are rethrown and the outer
			// handler catches and logs them too, so the row gets no chart.
			try {
				FChart chart = cb.createExceptionBarChart(overtimeData, counterTitle,
															dict.getTranslatedStr("BslnLg"),
															dict.getTranslatedStr("ExpThrshLg"),
															null,
															units);
				chart.setCounterColor(pallet[0]);
				chart.setBreakdownPalette(pallet);
				reportCharts.add(chart);
				// The id is set after the add so the placeholder index matches the chart's
				// position in the buffer.
				setVariableValue("ChartId", new Integer(currentChartId++));
			} catch (Exception e) {
				e.printStackTrace();
				throw new JRScriptletException(e);
			} 
		}catch(Exception e) {
			// A missing colour or units definition only logs and skips this row's chart: the row
			// gets an empty slot of its own in the buffer, which the exporter leaves blank.
			System.out.println("Missing definition of color or units of at least one of: "+c1+","+c2+","+c3);
			e.printStackTrace();
			reportCharts.add(null);
			setVariableValue("ChartId", new Integer(currentChartId++));
		}
	}
}
