/*
 * Builds one forecast bar chart per detail row. beforeReportInit creates a chart list and
 * registers it in JasperPdfExporter.reportChartsMap under the reportId parameter. beforeDetailEval
 * reads the row's instance and up to three counter names, and takes each counter's series from the
 * map ForecastReport stored under overtimeDataMapParam. It then appends the chart to that list,
 * and the ChartId variable tells the design which entry belongs to the row.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.loc.MultiLevelDictionary;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Map;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

public class ForecastScriptlet extends JRDefaultScriptlet {

	/**
	 * currentChartId advances right after each chart is added, so ChartId gives the list position
	 * of the chart just added, starting at 0.
	 */
	private ArrayList<FChart>	reportCharts 	= null;
	private int					currentChartId	= 0;
	private MultiLevelDictionary dict = null;

	public ForecastScriptlet() {
	}


	public void beforeReportInit()
		throws JRScriptletException
	{
		// One chart list per report, registered for the exporter under the report id
		Object reportId = getParameterValue("reportId");
		reportCharts = new ArrayList<>();
		JasperPdfExporter.reportChartsMap.put(reportId, reportCharts);
		dict = (MultiLevelDictionary)getParameterValue("reportDictionary");
	}

	public void beforeDetailEval()
		throws JRScriptletException
	{
		Object summaryLevel = getParameterValue("summaryLevel");
		ChartBuilder cb = new ChartBuilder(((MultiLevelDictionary)getParameterValue("reportDictionary")).getLanguage(), (String)summaryLevel);
		String c1 = (String)getFieldValue("C1NAME");
		String c2 = (String)getFieldValue("C2NAME");
		String c3 = (String)getFieldValue("C3NAME");
		ArrayList<?>[] overtimeData = null;
		String[] counterTitle = null;
		String[] forecastCounterTitle = null;
		Map<?, ?> overtimeDataMap = (Map)getParameterValue(ForecastReport.overtimeDataMapParam);

		// Without a series map no chart is built, and ChartId keeps its previous value.
		if (overtimeDataMap == null ||
			overtimeDataMap.size() == 0)
		{
			return;
		}
		// The map is looked up by the INSTANCE_NAME field, which holds the same formatted name
		// that ForecastReport used as the key.
		Map<?, ?> instanceDataMap = (Map)overtimeDataMap.get(getFieldValue("INSTANCE_NAME"));
		Map<String, Object> params = (Map)getParameterValue("allParams");
		// Colors come from allParams as "<counter>-color" strings parsed as integer RGB values.
		// Slots for counters that are absent stay null.
		Color[] pallet = new Color[3];
		pallet[0] = new Color(Integer.parseInt((String)params.get(c1 + "-color")));
		String[] units = null;

		// A null C2NAME means one counter and a null C3NAME means two, matching the page rows that
		// ForecastReport fills from left to right.
		if (c2 == null) {
			overtimeData = new ArrayList[] {
				(ArrayList)instanceDataMap.get(c1)
				};

			counterTitle = new String[] {
				dict.get("$TC{${" + c1 + "}}", params, null)
				};

			forecastCounterTitle = new String[] {
				dict.get("$TC{${FcstCntLg}}", params, new Object[] {dict.getTranslatedStr(c1)})
				};

			units = new String[] {
				(String)params.get(c1 + "-units")
			};
		}
		else
		if (c3 == null) {
			overtimeData = new ArrayList[] {
				(ArrayList)instanceDataMap.get(c1),
				(ArrayList)instanceDataMap.get(c2)
				};

			counterTitle = new String[] {
				dict.get("$TC{${" + c1 + "}}", params, null),
			    dict.get("$TC{${" + c2 + "}}", params, null),
				};

			forecastCounterTitle = new String[] {
				dict.get("$TC{${FcstCntLg}}", params, new Object[] {dict.getTranslatedStr(c1)}),
            	dict.get("$TC{${FcstCntLg}}", params, new Object[] {dict.getTranslatedStr(c2)}),
				};

			units = new String[] {
				(String)params.get(c1 + "-units"),
				(String)params.get(c2 + "-units")
				};

			pallet[1] = new Color(Integer.parseInt((String)params.get(c2 + "-color")));
		}
		else {
			overtimeData = new ArrayList[] {
					(ArrayList)instanceDataMap.get(c1),
					(ArrayList)instanceDataMap.get(c2),
					(ArrayList)instanceDataMap.get(c3)
				};

				counterTitle = new String[] {
					dict.get("$TC{${" + c1 + "}}", params, null),
				    dict.get("$TC{${" + c2 + "}}", params, null),
				    dict.get("$TC{${" + c3 + "}}", params, null),
					};

				forecastCounterTitle = new String[] {
					dict.get("$TC{${FcstCntLg}}", params, new Object[] {dict.getTranslatedStr(c1)}),
					dict.get("$TC{${FcstCntLg}}", params, new Object[] {dict.getTranslatedStr(c2)}),
					dict.get("$TC{${FcstCntLg}}", params, new Object[] {dict.getTranslatedStr(c3)}),
					};

				units = new String[] {
					(String)params.get(c1 + "-units"),
					(String)params.get(c2 + "-units"),
					(String)params.get(c3 + "-units")
					};

				pallet[1] = new Color(Integer.parseInt((String)params.get(c2 + "-color")));
				pallet[2] = new Color(Integer.parseInt((String)params.get(c3 + "-color")));
		}

		// On any failure the stack trace is printed and the exception is rethrown wrapped in a
		// JRScriptletException. In that case no chart is added and currentChartId does not
		// advance.
		try {
			FChart chart = cb.createForecastBarChart(
					overtimeData,
					counterTitle,
				    dict.getTranslatedStr("BslnLg"),
					forecastCounterTitle,
					units);
			chart.setCounterColor(pallet[0]);
			chart.setBreakdownPalette(pallet);
			reportCharts.add(chart);
			setVariableValue("ChartId", new Integer(currentChartId++));
		}
		catch (Exception exc) {
			exc.printStackTrace();
			throw new JRScriptletException(exc);
		}
	}
}
