package com.sydalia.portal.uiObjects.renderers;

import java.util.HashMap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.PieDataset;

/* 
 * the 'rx' prefix in class name stands for 'reverse' representation of XML

X - XML representation, Y - HTML/Chart representation

--- XML ===> chart ---
ROW 		dataset
CAPTION 	Pie/keyRange/XAXIS
FIELD		series
VALUE		value on chart					
 */

public class RXRing extends RXPie // mother class
{
	public RXRing(HashMap hmParams) throws Exception
	{
		super(hmParams); // call base constructor
	}

	/** Must be RX because of the dataset we get */
	protected void _datasetToChart(Dataset dataset)
	{
		// create and return the chart
		PieDataset pieDataset = (PieDataset) dataset;
		// The ring title is the first field of the first row.
		_chart = ChartFactory.createRingChart(_strRow0Field0, pieDataset, true, true, false);

		PiePlot piePlot = (PiePlot) _chart.getPlot();
		// Slice colors follow the order of the field list.
		Pie.setPiePlotColors(piePlot, _lxeFields);
	}
}
