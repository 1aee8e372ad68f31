/*
 * Builds one breakdown chart per detail row of the response time report from the per-instance
 * entries that ResponseTimeReport stores in the overtimeDataMap parameter. beforeReportInit
 * creates the chart list and registers it in JasperPdfExporter.reportChartsMap under reportId.
 * beforeDetailEval then looks up the current INSTANCE_NAME, builds the chart, adds it to the list
 * and sets ChartId to its position there.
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
 * charts for the main report page. Each chart is stored in an internal list.
 * This list is also kept in a static container for further processing by the
 * JasperPdfExporter
 */

public class ResponseTimeScriptlet extends JRDefaultScriptlet {

	private ArrayList<FChart> reportCharts = null;
	private int currentChartId = 0;
	private MultiLevelDictionary dict = null;

	public void beforeReportInit() throws JRScriptletException {
		Object reportId = getParameterValue("reportId");

		reportCharts = new ArrayList<FChart>();
		JasperPdfExporter.reportChartsMap.put(reportId, reportCharts);
	}

	public void beforeDetailEval() throws JRScriptletException {
		Object summaryLevel = getParameterValue("summaryLevel");
		ChartBuilder cb = new ChartBuilder(((MultiLevelDictionary) getParameterValue("reportDictionary")).getLanguage(), (String) summaryLevel);
		
		dict = (MultiLevelDictionary) getParameterValue("reportDictionary");
		String[] counterTitle = null;

		// Nothing is charted when the map is null or empty.
		Map<Object, Object[]> overtimeDataMap = (Map<Object, Object[]>) getParameterValue("overtimeDataMap");
		if (overtimeDataMap == null || overtimeDataMap.size() == 0)
			return;

		// Each entry holds the execution count at [0], the list of cumulative chart rows at [1]
		// and the last bar total at [2]. Both numbers must be Doubles for the casts below.
		Object[] instanceData = overtimeDataMap.get(getFieldValue("INSTANCE_NAME"));

		// Four titles, one for each cumulative column of the chart rows, in the same order as the
		// palette below.
		counterTitle = new String[] { dict.getTranslatedStr("NoSLALg"), dict.getTranslatedStr("SLAOKLg"), dict.getTranslatedStr("NBSLALg"), dict.getTranslatedStr("BSLALg") };
		double totalValue = ((Double)instanceData[0]).doubleValue();
		double dispTotalValue = ((Double)instanceData[2]).doubleValue();
		try {
			
			Map<?,?> params = (Map<?,?>)getParameterValue("allParams");
			FChart chart = cb.createBreakdownSummaryWithPct(
				(ArrayList<?>) instanceData[1], 
				counterTitle, 
				totalValue, 
				dispTotalValue, 
				new String[]{((String)params.get("Vol-units")),dict.getTranslatedStr("Seconds")});
			// A fixed RGB palette with one colour per series, matched to the titles by position.
			Color[] pallet = new Color[4];
			pallet[0] = new Color(0xDAF0FD);
			pallet[1] = new Color(0x02B137);
			pallet[2] = new Color(0xFCE205);
			pallet[3] = new Color(0xDB0601);
			chart.setBreakdownPalette(pallet);
			reportCharts.add(chart);
			// Set after the add, so the id equals the chart's index in reportCharts.
			setVariableValue("ChartId", new Integer(currentChartId++));
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new JRScriptletException(e);
		}

	}

}
