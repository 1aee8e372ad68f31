/*
 * Renders a vertical stacked bar chart through the XYAxisChart pipeline, with a legend and
 * tooltips. Label skipping is sized from the usable width. Each series is filled with a gradient
 * running from a brighter to a darker shade of its field colour.
 */
package com.sydalia.portal.uiObjects.renderers;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.util.HashMap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.StandardGradientPaintTransformer;

public class Stack extends XYAxisChart {	

	public Stack(HashMap hmParams) throws Exception {
		super(hmParams);
	}

	protected void _datasetToChart(Dataset dataset){
		// Empty title and domain label; the flags enable legend and tooltips and disable URLs.
		_chart = ChartFactory.createStackedBarChart(
			"", "", _strRangeAxisCaption, (CategoryDataset)dataset,
			PlotOrientation.VERTICAL, true, true, false);
	}

    protected Paint _colorToPaint(Color color){
		// Both gradient points sit at the origin; the transformer installed on the renderer
		// stretches the gradient across each bar.
		return new GradientPaint(0.0f, 0.0f, _getBritherColor(color),
			0.0f, 0.0f, _getDarkerColor(color));
    }
    
	protected CategoryItemRenderer _setPlotAndRenderer() {
		// Must run before _setChartColors, because it sets the width ratio that the
		// brighten/darken shades depend on.
		_setTickLabelsSkipRatioAndAngle(_getChartActualWidth(), 
			CategoryLabelPositions.UP_90);
		StackedBarRenderer sbr = new StackedBarRenderer();
		sbr.setGradientPaintTransformer(
			new StandardGradientPaintTransformer(
				GradientPaintTransformType.CENTER_HORIZONTAL));			
		// Caps each bar at a quarter of the domain axis length.
		sbr.setMaximumBarWidth(0.25);
		_setChartColors(sbr);		
		_chart.getCategoryPlot().setRenderer(sbr);
		return sbr;

	}
}
