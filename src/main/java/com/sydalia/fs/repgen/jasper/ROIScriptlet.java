/*
 * Turns the overtime data prepared for an ROI report into chart objects through JasperReports
 * scriptlet callbacks. beforeReportInit runs first. It creates the chart list, registers it in
 * JasperPdfExporter.reportChartsMap under the reportId parameter, and caches the dictionary that
 * later callbacks read. When the Summary group starts, one overtime bar chart is built for the
 * current row's first counter. On each detail row, one ROI chart is built for one to three
 * counters. Each chart is added to the shared list, and its position is published through the
 * ChartId report variable.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.loc.MultiLevelDictionary;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Map;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

/**
 * A scriptlet class for report generation. The scriptlet creates
 * charts for the main report page. 
 * Each chart is stored in an internal list. 
 * This list is also kept in a static container for further 
 * processing by the JasperPdfExporter 
 */

public class ROIScriptlet extends JRDefaultScriptlet {

	/**
	 * This is the same list object stored in JasperPdfExporter.reportChartsMap, so charts added
	 * here are visible to the exporter without any further hand-off.
	 */
	private ArrayList<FChart> reportCharts = null;
	/**
	 * Holds the next ChartId value. Each increment is paired with one add to reportCharts, so the
	 * published id matches the chart's index in the list.
	 */
	private int currentChartId = 0;
	private MultiLevelDictionary dict = null;

	public void beforeReportInit() throws JRScriptletException {
		Object reportId = getParameterValue("reportId");
		
		reportCharts = new ArrayList<FChart>();
		// Registration must happen before any chart is built, because both chart callbacks add to
		// this list.
		JasperPdfExporter.reportChartsMap.put(reportId,reportCharts);
		dict = (MultiLevelDictionary) getParameterValue("reportDictionary");
	}

	/**
	 * Only the group named Summary produces a chart. The early return on a null or empty data map
	 * leaves the list and the id counter untouched.
	 */
	public void beforeGroupInit(String group) throws JRScriptletException {
		
		String[] units = null;
		
		if ( group.equals("Summary") ) {
			Object summaryLevel = getParameterValue("summaryLevel");
			ChartBuilder cb = new ChartBuilder(((MultiLevelDictionary)getParameterValue("reportDictionary")).getLanguage(), (String)summaryLevel);
			
			Map<?, ?> overtimeDataMap = (Map<?, ?>) getParameterValue("overtimeDataMap");
			if (overtimeDataMap == null || overtimeDataMap.size() == 0)
				return;

			// Looks up the per-instance map by the current INSTANCE_NAME field. Its values are
			// keyed by counter name.
			Map<String, ArrayList<?>> entityDataMap = (Map<String, ArrayList<?>>) overtimeDataMap.get(getFieldValue("INSTANCE_NAME"));
			
			
			String c1 = (String) getFieldValue("C1NAME");
			// Only the first counter, C1NAME, is charted for the summary, wrapped in a one-element
			// array as the chart builder expects.
			ArrayList<?>[] overtimeData = new ArrayList[] {entityDataMap.get(c1) };
			
			Map<String,Object> params = (Map<String,Object>)getParameterValue("allParams");
			
			String counterTitle = new String(dict.get("${ROIGraphTimePrmt}",params,null));
			units = new String[] { (String) params.get(c1 + "-units")};
			Color[] pallet = new Color[3];
			// The colour parameter is a decimal integer string read as packed RGB; for example
			// "255" gives new Color(0,0,255). Only slot 0 is filled, so the other two palette
			// entries stay null.
			pallet[0] = new Color(Integer.parseInt((String)params.get(c1 + "-color")));
			try {

				FChart chart = cb.createOvertimeBarChart(overtimeData[0], counterTitle, "", true, units);
				// The id is read before the add below, so it equals the list size at that moment,
				// which is the index the chart will occupy.
				setVariableValue("ChartId", new Integer(currentChartId++));
				chart.setCounterColor(pallet[0]);
				chart.setBreakdownPalette(pallet);
				reportCharts.add(chart);
				
			} catch (Exception e) {
				System.out.println("in exception");
				e.printStackTrace();
				throw new JRScriptletException(e);
			}
		}
	}

	/**
	 * Runs for each detail row and builds one ROI chart, unless the overtime data map is null or
	 * empty.
	 */
	public void beforeDetailEval() throws JRScriptletException {
		
		Object summaryLevel = getParameterValue("summaryLevel");
		ChartBuilder cb = new ChartBuilder(((MultiLevelDictionary)getParameterValue("reportDictionary")).getLanguage(), (String)summaryLevel);
		
		String c1 = (String) getFieldValue("C1NAME");
		String c2 = (String) getFieldValue("C2NAME");
		String c3 = (String) getFieldValue("C3NAME");
		
		ArrayList<?>[] overtimeData = null;
		String[] counterTitle = null;
		String[] forecastCounterTitle = null;
		
		Map<?, ?> overtimeDataMap = (Map<?, ?>) getParameterValue("overtimeDataMap");
		if (overtimeDataMap == null || overtimeDataMap.size() == 0)
			return;

		Map<?, ?> entityDataMap = (Map<?, ?>) overtimeDataMap.get(getFieldValue("INSTANCE_NAME"));
		
		Map<String,Object> params = (Map<String,Object>)getParameterValue("allParams");
		
		Color[] pallet = new Color[3];
		pallet[0] = new Color(Integer.parseInt((String)params.get(c1 + "-color")));
		String[] units = null;
		// The number of counters depends on which names are null. A null C2NAME gives one counter,
		// a null C3NAME gives two, and otherwise there are three. C3NAME is not consulted when
		// C2NAME is null.
		if (c2 == null) {
			overtimeData = new ArrayList[] { (ArrayList<?>) entityDataMap.get(c1) };
			// Each title comes from a dictionary expression that embeds the counter name. The
			// forecast title is the same single entry in all three cases.
			counterTitle = new String[] { dict.get("$TC{${" + c1+ "}}",params,null)};
			forecastCounterTitle = new String[] {dict.get("$TC{${FcstCntLg}}",params,null)};
			units = new String[] { (String) params.get(c1 + "-units")};
		} else if (c3 == null) {
			overtimeData = new ArrayList[] { (ArrayList<?>) entityDataMap.get(c1),(ArrayList<?>) entityDataMap.get(c2) };
			counterTitle = new String[] { dict.get("$TC{${" + c1+ "}}",params,null),dict.get("$TC{${" + c2+ "}}",params,null)};
			forecastCounterTitle = new String[] { dict.get("$TC{${FcstCntLg}}",params,null)};
			units = new String[] { (String) params.get(c1 + "-units"),(String) params.get(c2 + "-units")};
			pallet[1] = new Color(Integer.parseInt((String)params.get(c2 + "-color")));
		} else {
			overtimeData = new ArrayList[] { (ArrayList<?>) entityDataMap.get(c1),(ArrayList<?>) entityDataMap.get(c2), (ArrayList<?>) entityDataMap.get(c3) };
			counterTitle = new String[] { dict.get("$TC{${" + c1+ "}}",params,null),dict.get("$TC{${" + c2+ "}}",params,null),dict.get("$TC{${" + c3+ "}}",params,null)};
			forecastCounterTitle = new String[] { dict.get("$TC{${FcstCntLg}}",params,null)};
			units = new String[] { (String) params.get(c1 + "-units"),(String) params.get(c2 + "-units"),(String) params.get(c3 + "-units")};
			pallet[1] = new Color(Integer.parseInt((String)params.get(c2 + "-color")));
			pallet[2] = new Color(Integer.parseInt((String)params.get(c3 + "-color")));
		}
		try {
			// Every array passed here has one entry per charted counter, except
			// forecastCounterTitle, which has one entry in all cases.
			FChart chart = cb.createROIChart(overtimeData, counterTitle, forecastCounterTitle, dict.get("${ROIEventPrmt}",params,null),units);
			chart.setCounterColor(pallet[0]);
			chart.setBreakdownPalette(pallet);
			reportCharts.add(chart);
			// Set after the add, so the value is again the new chart's index in reportCharts.
			setVariableValue("ChartId", new Integer(currentChartId++));
			
		} catch (Exception e) {
			throw new JRScriptletException(e);
		}

	}

}
