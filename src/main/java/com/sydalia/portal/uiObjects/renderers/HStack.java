/*
 * Draws a horizontal stacked bar chart from a category dataset, with bars filled by gradients.
 * _datasetToChart builds the chart, and _setPlotAndRenderer then swaps in a StackedBarRenderer,
 * applies the colours, and moves and lays out the axes.
 */
package com.sydalia.portal.uiObjects.renderers;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.util.HashMap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.StandardGradientPaintTransformer;

public class HStack extends XYAxisChart
{
	public HStack(HashMap hmParams) throws Exception
	{
		super(hmParams); // call base constructor
	}

	protected void _datasetToChart(Dataset dataset)
	{
		// create and return the chart
		_chart = ChartFactory.createStackedBarChart("", "", _strRangeAxisCaption,
				(CategoryDataset) dataset, PlotOrientation.HORIZONTAL, true, true, false);
	}

	protected Paint _colorToPaint(Color color)
	{
		// Both gradient points are at the origin; the CENTER_VERTICAL transformer set below
		// stretches the gradient over each bar.
		return new GradientPaint(0.0F, 0.0F, _getDarkerColor(color), 0.0F, 0.0F, _getBritherColor(color));
	}

	protected CategoryItemRenderer _setPlotAndRenderer()
	{
		_setBarWidthRatio(_getChartActualHeight());
 
		CategoryPlot categoryPlot = _chart.getCategoryPlot();
		StackedBarRenderer sbr = new StackedBarRenderer();

		sbr.setGradientPaintTransformer(new StandardGradientPaintTransformer(
				GradientPaintTransformType.CENTER_VERTICAL));
		// A bar is at most a quarter of the available axis length, so a few categories do not
		// produce very thick bars.
		sbr.setMaximumBarWidth(0.25D);
		_setChartColors(sbr);
 
		categoryPlot.setRenderer(sbr);
		ValueAxis vaRange = categoryPlot.getRangeAxis();
		vaRange.setVerticalTickLabels(true);
		categoryPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
		AxisSpace as = new AxisSpace();
		// A fixed 150-pixel band on the left is kept for category labels, so bar length does not
		// change with label length.
		as.setLeft(150.0D);

		_chart.getCategoryPlot().setFixedDomainAxisSpace(as);
		// A ratio of 20 lets a category label grow to twenty times the category width before it is
		// wrapped or cut.
		categoryPlot.getDomainAxis().setMaximumCategoryLabelWidthRatio(20F);
 
		return sbr;
	}
}
