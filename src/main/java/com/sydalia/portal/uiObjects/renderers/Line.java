/*
 * Draws a vertical line chart with a shape marking each data point, from a category dataset.
 * _datasetToChart builds the chart, and _setPlotAndRenderer sets the category labels, integer
 * ticks and series colours on the renderer that the factory created.
 */
package com.sydalia.portal.uiObjects.renderers;

import java.awt.Color;
import java.util.HashMap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;

public class Line extends XYAxisChart
{
	public Line(HashMap hmParams) throws Exception
	{
		super(hmParams); // call base constructor
	}

	protected void _datasetToChart(Dataset dataset)
	{
		// create and return the chart
		_chart = ChartFactory.createLineChart("", "", _strRangeAxisCaption,
				(CategoryDataset)dataset, PlotOrientation.VERTICAL, true, true, false);
		// Chart.toString later repaints the chart background with the portlet background colour,
		// so this white only lasts until rendering.
		_chart.setBackgroundPaint(Color.white);
	}

	protected CategoryItemRenderer _setPlotAndRenderer()
	{
		// Category labels are turned upright, and how many are skipped is worked out from the
		// chart's actual width.
		_setTickLabelsSkipRatioAndAngle(_getChartActualWidth(), CategoryLabelPositions.UP_90);

		// Customize the lines
		CategoryPlot categoryplot = (CategoryPlot)_chart.getPlot();
		NumberAxis numberaxis = (NumberAxis)categoryplot.getRangeAxis();
		// Integer tick units keep the value axis from showing fractions such as 2.5.
		numberaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		// The cast relies on the line chart from ChartFactory using a LineAndShapeRenderer by
		// default.
		LineAndShapeRenderer lineAndShapeRenderer =(LineAndShapeRenderer)categoryplot.getRenderer();
		lineAndShapeRenderer.setShapesVisible(true);
		_setChartColors(lineAndShapeRenderer);

		return lineAndShapeRenderer;
	}

}
