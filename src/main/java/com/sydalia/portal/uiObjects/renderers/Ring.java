/*
 * Draws a ring chart from the pie dataset, titled with _strRow0Field0 and coloured per field
 * through Pie.setPiePlotColors, reusing Pie's data loading.
 */
package com.sydalia.portal.uiObjects.renderers;

import java.util.HashMap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.PieDataset;

public class Ring extends Pie
{
	public Ring(HashMap hmParams) throws Exception
	{
		super(hmParams); // call base constructor
	}

	protected void _datasetToChart(Dataset dataset)
	{
		// create and return the chart
		PieDataset pieDataset = (PieDataset)dataset;
		_chart = ChartFactory.createRingChart(_strRow0Field0, pieDataset, true, true, false);
		PiePlot piePlot = (PiePlot) _chart.getPlot();
		Pie.setPiePlotColors(piePlot, _lxeFields);
	}

}
