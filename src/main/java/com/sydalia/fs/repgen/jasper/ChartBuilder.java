/*
 * Turns report rows into styled JFreeChart charts for time-based and per-entity reports. Factories
 * named create...Chart pack their rows, legends and units into an FChart along with this builder
 * and a chart-type constant. The create...JFreeChart methods build the chart itself from an array
 * of row lists and a colour palette. Time rows are Object arrays with a Timestamp in slot 0 and
 * one value per later slot, turned into series by createTimeSeries, createXYSeries or
 * createTimeSummarySeries; category rows start with an entity name instead. Each chart method
 * finishes through createChart, which applies the common outline, insets and right-hand legend,
 * and the instance's summary level, fonts, legend shapes, separators and axis space are shared by
 * every chart it builds.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.util.ReportLangUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.renderer.xy.StackedXYAreaRenderer;
import org.jfree.chart.renderer.xy.StackedXYBarRenderer;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.text.TextUtilities;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;

/**
 * One instance serves one language and summary level. The legend shapes, separators and AxisSpace
 * made in the constructor are single objects reused by every chart this instance builds, so
 * changing one of them changes all later charts.
 */
public class ChartBuilder {
	
	/**
	 * Locale key passed to ReportLangUtil.getLocale whenever a date format is built, here and in
	 * setDateFormatOverride.
	 */
	private String  m_language = null;
	/**
	 * Level code compared case-insensitively: "H" and "G" select hourly periods and date-time
	 * labels, and setTickUnit also handles "D", "W", "M" and "Q".
	 */
	private String m_summaryLevel = null;	
	/**
	 * Starts as a short date format; setDateFormatOverride swaps in a date-time format for hourly
	 * levels, and every date axis built afterwards shares that same instance.
	 */
	private DateFormat m_format = null;	
	/**
	 * Small font for tick labels, axis labels and legend items; its size also scales the two
	 * legend shapes.
	 */
	private Font m_axisFont = new Font("Arial", Font.PLAIN, 8);
	/**
	 * Bold font for the per-plot titles on exception, forecast and ROI charts.
	 */
	private Font m_textFont = new Font("Arial", Font.BOLD, 11);
	/**
	 * Square swatch shown in the legend for bar and area series.
	 */
	private final Shape m_boxLegendShape;
	/**
	 * Thin bar shown in the legend for line series.
	 */
	private final Shape m_lineLegendShape;
	/**
	 * Tick-label insets of every date axis.
	 */
	private RectangleInsets m_insets = new RectangleInsets(2,2,2,2);
	/**
	 * Left and right widths copied into m_axisSpace in the constructor; changing them afterwards
	 * has no effect on it.
	 */
	private double m_leftAxisWidth = 60;
	private double m_rightAxisWidth = 50;
	/**
	 * Default separator, installed by createChart on every legend.
	 */
	private final DefaultLegendSeparator m_legendSeparator;
	/**
	 * Installed after createChart on category charts.
	 */
	private final DefaultLegendSeparator m_summaryLegendSeparator;
	/**
	 * Used by single-source exception and forecast charts.
	 */
	private final DefaultLegendSeparator m_exepLegendSeparator;
	/**
	 * Used when a combined plot has exactly two sources, and m_exepThreeLegendSeparator for any
	 * other count.
	 */
	private final DefaultLegendSeparator m_exepTwoLegendSeparator;
	private final DefaultLegendSeparator m_exepThreeLegendSeparator;
	/**
	 * Fixed left and right room for range axes, so charts built by this instance reserve the same
	 * space beside their plot areas.
	 */
	private final AxisSpace m_axisSpace;
	
	public static final String DurationUnits = "hh:mm:ss";
 	/**
 	 * Compared with units[0] by the flat-data checks to choose an upper bound of 100 instead of 1.
 	 */
 	public static final String PctUnits = "%";
 	public static final String BytesUnits = "bytes";
 	/**
 	 * Tolerance of the flat-data checks: a dataset counts as flat and non-positive when its max
 	 * minus min, and its min, are both below this value.
 	 */
 	public static final double epsilon = 0.00000001D;

	/**
	 * Builds the legend shapes and separators once, from the axis font, so every chart of the
	 * report shares them.
	 */
	public ChartBuilder(String language, String summaryLevel) { 
		m_summaryLevel = summaryLevel;
		m_language = language;
		m_format = DateFormat.getDateInstance(DateFormat.SHORT, ReportLangUtil.getLocale(language));
		// A static JCommon setting, so it affects rotated text drawn anywhere in the JVM, not just
		// in charts from this builder.
		TextUtilities.setUseDrawRotatedStringWorkaround(false);
		// With the 8-point axis font this is 6.4, the side of the legend swatch.
		double size = 0.8*m_axisFont.getSize();
		// A 6.4 by 6.4 square spanning x -3.2 to 3.2 and y -4.48 to 1.92, set 0.7 of its side
		// above the origin.
		m_boxLegendShape = new Rectangle2D.Double(-size/2.0, -7.0*size/10.0, size, size);
		
		// Line swatch height, 6.4 / 3, about 2.13.
		double w = size / 3.0;
		// A 6.4-wide bar from y -2.13 to 0, sitting on the origin line.
		m_lineLegendShape = new Rectangle2D.Double(-size / 2.0, -w, size, w);
		m_legendSeparator = new DefaultLegendSeparator();
		m_legendSeparator.setPreferredWidth(20);
		m_legendSeparator.setHorizontalAlignment(0.5);
		
		// Summary variant, with bottom and long middle images, narrower and aligned fully right.
		m_summaryLegendSeparator = new DefaultLegendSeparator();
		m_summaryLegendSeparator.setBottomImage("separator-summary-bottom.png");
		m_summaryLegendSeparator.setMiddleImage("separator-middle-long.png");
		m_summaryLegendSeparator.setPreferredWidth(10);
		m_summaryLegendSeparator.setHorizontalAlignment(1.0);
		
		// Exception variant with a top image and short middle image.
		m_exepLegendSeparator = new DefaultLegendSeparator();
		m_exepLegendSeparator.setTopImage("separator-top-exep.png");
		m_exepLegendSeparator.setMiddleImage("separator-middle-exep-short.png");
		m_exepLegendSeparator.setPreferredWidth(30);
		m_exepLegendSeparator.setHorizontalAlignment(0.5);
		
		m_exepTwoLegendSeparator = new DefaultLegendSeparator();
		m_exepTwoLegendSeparator.setTopImage("separator-top-exep.png");
		m_exepTwoLegendSeparator.setMiddleImage("separator-middle-exep-short.png");
		m_exepTwoLegendSeparator.setPreferredWidth(30);
		m_exepTwoLegendSeparator.setHorizontalAlignment(0.5);
		
		// Same as the two variants above except for the long middle image.
		m_exepThreeLegendSeparator = new DefaultLegendSeparator();
		m_exepThreeLegendSeparator.setTopImage("separator-top-exep.png");
		m_exepThreeLegendSeparator.setMiddleImage("separator-middle-exep-long.png");
		m_exepThreeLegendSeparator.setPreferredWidth(30);
		m_exepThreeLegendSeparator.setHorizontalAlignment(0.5);
		
		// The same AxisSpace object goes to every plot that calls setFixedRangeAxisSpace.
		m_axisSpace = new AxisSpace();
		m_axisSpace.setLeft(m_leftAxisWidth);
		m_axisSpace.setRight(m_rightAxisWidth);
		
	}
	
	/**
	 * Stacked-area breakdown over time; the single row list is wrapped in a one-element array
	 * because FChart takes an array of sources.
	 */
	public FChart createBreakdownOvertimeChart(ArrayList<?> dataSource,
			   								   String[] legend,
			   								   boolean withDateAxis,
			   								   String[] units)
	{
		ArrayList[] list = { dataSource };
		return new FChart(list, legend, null, null, withDateAxis, FChart.OVERTIME_BREAKDOWN, this, units);
	}
	
	/**
	 * Stacked-bar variant of the breakdown over time.
	 */
	public FChart createBreakdownOvertimeBarChart(ArrayList<?> dataSource,
			   									String[] legend,
			   									boolean withDateAxis,
			   									String[] units)
	{
		ArrayList[] list = { dataSource };
		return new FChart(list, legend, null, null, withDateAxis, FChart.OVERTIME_BAR_BREAKDOWN, this, units);
	}
	
	/**
	 * Builds a stacked area chart from dataSource[0] only, one series per legend entry. Row column
	 * k+1 feeds series k, and series i takes defaultPallete[i], so the palette needs at least as
	 * many colours as legend entries. A null dataSource raises ChartException.
	 */
	public JFreeChart createBreakdownOvertimeJFreeChart(ArrayList<?>[] dataSource,
  					    							String[] legend,
  					    							String[] units,
  					    							boolean withDateAxis,
  					    							Color [] defaultPallete) throws ChartException
	{
		if (dataSource == null)
			throw new ChartException("Error: dataSource is null");
		
		DateAxis horAxis = new EnhancedDateAxis();

		horAxis.setVerticalTickLabels(true);
		horAxis.setTickLabelInsets(m_insets);
		setDateFormatOverride(horAxis);
		horAxis.setTickLabelFont(m_axisFont);
		// One percent of the range is left empty before the first and after the last time point.
		horAxis.setLowerMargin(0.01);
		horAxis.setUpperMargin(0.01);
		// The axis stays, only its labels are hidden, so charts with and without dates keep the
		// same layout below the plot.
		if (!withDateAxis)
			horAxis.setTickLabelsVisible(false);
		
		JFreeChart chart = null;
		ArrayList data = dataSource[0];
		// Rows must be Timestamp-first Object arrays; a Timestamp appearing twice in one series
		// makes XYSeries.add throw, since duplicates are disallowed.
		XYSeries ts[] = createXYSeries(data, legend); 
		
		EnhancedTableXYDataset dataSet = new EnhancedTableXYDataset();
		StackedXYAreaRenderer renderer = new StackedXYAreaRenderer();
		for (int i = 0; i < ts.length; ++i) {
			dataSet.addSeries(ts[i]);
			renderer.setSeriesPaint(i, defaultPallete[i]);
			renderer.setSeriesShape(i, m_boxLegendShape);
		}
		// The axis label comes from units[0] and also decides the flat-data upper bound below.
		EnhancedNumberAxis yAxis = new EnhancedNumberAxis(units[0], true);
		yAxis.setLabelFont(m_axisFont);
		yAxis.setLabelInsets(new RectangleInsets(0, 4, 0, 2));
		yAxis.setTickLabelFont(m_axisFont);
		yAxis.setTickMarksVisible(false);
		yAxis.setTickLabelInsets(new RectangleInsets(2, 0, 2, 4));
		// Flat-data fallback: when all values are equal and not above epsilon, for example all
		// zero, the range becomes -0.01 to 1, or -0.01 to 100 for percent. The slightly negative
		// lower bound lifts a zero series just off the bottom edge.
		if (dataSet.getMaximalYValue()-dataSet.getMinimalYValue()<epsilon && dataSet.getMinimalYValue()<epsilon) {
			if (units[0].equals(PctUnits)) yAxis.setUpperBound(100);
			else yAxis.setUpperBound(1);
			yAxis.setLowerBound(-0.01);
		}
		EnhancedXYPlot plot = new EnhancedXYPlot(dataSet, horAxis, yAxis, renderer);
		// The right outline is dropped because this chart has no right-hand value axis.
		plot.getOutlineRectangle().setDrawRight(false);
		// The fixed space and the SpacerAxis in slot 1 keep the plot area the same width as charts
		// that do have a right axis.
		plot.setFixedRangeAxisSpace(m_axisSpace);
		plot.setRangeAxis(1, new SpacerAxis());
		// Light grey gridlines with a zero-width stroke, which Java2D draws as the thinnest line
		// the device allows. The same four calls recur in every chart method.
		plot.setRangeGridlinePaint(new Color(187, 188, 189));
		plot.setDomainGridlinePaint(new Color(187, 188, 189));
		plot.setRangeGridlineStroke(new BasicStroke(0.0f));
		plot.setDomainGridlineStroke(new BasicStroke(0.0f));
		chart = createChart(plot);
		return chart;
	}
	
	/**
	 * Like createBreakdownOvertimeJFreeChart but with stacked bars, manual tick spacing and a bar
	 * width taken from the data.
	 */
	public JFreeChart createBreakdownOvertimeBarJFreeChart(ArrayList<?>[] dataSource,
					    									String legend[],
					    									String[] units,
					    									boolean withDateAxis,
					    									Color[] defaultPallete) throws ChartException
	{
		if (dataSource == null)
			throw new ChartException("Error: dataSource is null");
		
		DateAxis horAxis = new EnhancedDateAxis();
				
		horAxis.setVerticalTickLabels(true);
		horAxis.setTickLabelInsets(m_insets);
		setDateFormatOverride(horAxis);
		horAxis.setTickLabelFont(m_axisFont);
		horAxis.setLowerMargin(0.01);
		horAxis.setUpperMargin(0.01);
		// Auto selection is off because setTickUnit below picks the spacing from the summary level
		// and the row count.
		horAxis.setAutoTickUnitSelection(false);
		
		if (!withDateAxis)
			horAxis.setTickLabelsVisible(false);
		
		JFreeChart chart = null;
		ArrayList data = dataSource[0];
		// Spacing depends on the size of dataSource[0]; see setTickUnit.
		setTickUnit(horAxis, dataSource);
		
		XYSeries ts[] = createXYSeries(data, legend);
		EnhancedTableXYDataset dataSet = new EnhancedTableXYDataset();
		StackedXYBarRenderer renderer = new StackedXYBarRenderer();
		for (int i = 0; i < ts.length; ++i) {
			dataSet.addSeries(ts[i]);
			renderer.setSeriesPaint(i, defaultPallete[i]);
			renderer.setSeriesShape(i, m_boxLegendShape);
			renderer.setDrawBarOutline(false);
		}
		
		// Trims 20% off each bar's width, leaving gaps between adjacent bars.
		renderer.setMargin(0.2);
		
		// Bar width is the gap between the first two Timestamps, for example 86,400,000 ms for
		// daily rows. Rows are therefore expected in ascending order and evenly spaced. With one
		// row or none the dataset keeps its own width.
		if (data.size() > 1)
			dataSet.setIntervalWidth(((Timestamp) ((Object[])data.get(1))[0]).getTime()-((Timestamp) ((Object[])data.get(0))[0]).getTime());
	
		EnhancedNumberAxis yAxis = new EnhancedNumberAxis(units[0], true);
		yAxis.setLabelFont(m_axisFont);
		yAxis.setLabelInsets(new RectangleInsets(0, 4, 0, 2));
		yAxis.setTickLabelFont(m_axisFont);
		yAxis.setTickMarksVisible(false);
		yAxis.setTickLabelInsets(new RectangleInsets(2, 0, 2, 4));
		if (dataSet.getMaximalYValue()-dataSet.getMinimalYValue()<epsilon && dataSet.getMinimalYValue()<epsilon) {
			if (units[0].equals(PctUnits)) yAxis.setUpperBound(100);
			else yAxis.setUpperBound(1);
			yAxis.setLowerBound(-0.01);
		}
		EnhancedXYPlot plot = new EnhancedXYPlot(dataSet, horAxis, yAxis, renderer);
		plot.getOutlineRectangle().setDrawRight(false);
		plot.setFixedRangeAxisSpace(m_axisSpace);
		plot.setRangeAxis(1, new SpacerAxis());
		plot.setRangeGridlinePaint(new Color(187, 188, 189));
		plot.setDomainGridlinePaint(new Color(187, 188, 189));
		plot.setRangeGridlineStroke(new BasicStroke(0.0f));
		plot.setDomainGridlineStroke(new BasicStroke(0.0f));
		chart = createChart(plot);
		return chart;
	}
	
	/**
	 * Stacked-bar summary per entity; no date axis is requested.
	 */
	public FChart createBreakdownSummaryChart(ArrayList<?> dataSource,
			   								  String[] legend,
			   								  String[] units)
	{
		ArrayList[] list = { dataSource };
		return new FChart(list, legend, null, null, false, FChart.SUMMARY_BREAKDOWN, this, units);
	}
	
	/**
	 * Builds a stacked bar per entity from dataSource[0]. Each row is the entity name followed by
	 * Double values, and value j is stacked under series legend[j-1]. Rows may carry different
	 * numbers of values, but none may exceed the legend length.
	 */
	public JFreeChart createBreakdownSummaryJFreeChart(ArrayList<?>[] dataSource,    			  
	 									               String legend[],
	 									               String[] units,
	 									   			   Color [] defaultPallete) throws ChartException
	{
		
		if (dataSource == null)
			throw new ChartException("Error: dataSource is null");
		
		EnhancedCategoryDataset dataset = new EnhancedCategoryDataset();
		
		for( int i=0; i < dataSource[0].size(); i++ ) {
			Object[] obj = (Object[]) dataSource[0].get(i);
			String entityName = (String)obj[0];
			for(int j=1; j<obj.length; j++ ) {
				double counterValue = ((Double)obj[j]).doubleValue();
				// Checked per value: a row with four values against three legend entries throws
				// when j reaches 4.
				if (legend.length < j)
					throw new ChartException("Error: legend is not compatible with the data");
				dataset.addValue(counterValue, legend[j-1], entityName);
			}
		}
	
		// Bars of the same entity stack, so each bar's height is the row's total.
		StackedBarRenderer renderer = new StackedBarRenderer();
		renderer.setDrawBarOutline(false);
		CategoryAxis cataxis = new CategoryAxis("");
		cataxis.setTickLabelFont(m_axisFont);
		ValueAxis valaxis = new EnhancedNumberAxis(units[0]);
		valaxis.setLabelFont(m_axisFont);
		valaxis.setLabelInsets(new RectangleInsets(0, 4, 0, 2));
		valaxis.setTickLabelFont(m_axisFont);
		valaxis.setTickMarksVisible(false);
		valaxis.setTickLabelInsets(new RectangleInsets(2, 0, 2, 4));
		if (dataset.getMaximalYValue()-dataset.getMinimalYValue()<epsilon && dataset.getMinimalYValue()<epsilon) {
			if (units[0].equals(PctUnits)) valaxis.setUpperBound(100);
			else valaxis.setUpperBound(1);
			valaxis.setLowerBound(-0.01);
		}
		// One colour per series row of the dataset; a palette shorter than the series count throws
		// before the plot is built.
		for (int k = 0; k < dataset.getRowCount(); ++k) {
			if (defaultPallete.length <= k)
				throw new ChartException("Error: pallete is not compatible with the data");
			renderer.setSeriesPaint(k, defaultPallete[k]);
			renderer.setSeriesShape(k, m_boxLegendShape);
		}
		EnhancedCategoryPlot plot = new EnhancedCategoryPlot(dataset, cataxis, valaxis, renderer);
		plot.getOutlineRectangle().setDrawRight(false);
		plot.setRangeGridlinePaint(new Color(187, 188, 189));
		plot.setDomainGridlinePaint(new Color(187, 188, 189));
		plot.setRangeGridlineStroke(new BasicStroke(0.0f));
		plot.setDomainGridlineStroke(new BasicStroke(0.0f));
		
		JFreeChart chart = createChart(plot);
		// The cast holds because createChart always adds an EnhancedLegend as the chart's legend.
		EnhancedLegend leg = (EnhancedLegend)chart.getLegend();
		leg.setLegendSeparator(m_summaryLegendSeparator);
		return chart;
	}
	
	/**
	 * Summary breakdown with a percent scale; max and maxView are kept on the FChart for that
	 * scale.
	 */
	public FChart createBreakdownSummaryWithPct(ArrayList<?> dataSource,
												String[] legend,
												double max,
												double maxView,
												String[] units)
	{
		ArrayList[] list = { dataSource };
		FChart f = new FChart(list, legend, null, null, false, FChart.SUMMARY_BREAKDOWN_PRE, this, units);
		f.setMax(max);
		f.setMaxView(maxView);
		return f;
	}
	
	/**
	 * Stacked bars as in createBreakdownSummaryJFreeChart, plus a second value axis that reads
	 * maxView as a percentage of max. units[0] labels the value axis and the optional units[1]
	 * labels the category axis.
	 */
	public JFreeChart createBreakdownSummaryWithPctJFreeChart(ArrayList<?>[] dataSource,
			   												  String[] legend,
			   												  String[] units,
			   												  Color[] defaultPallete,
			   												  double max,
			   												  double maxView) throws ChartException
	{
		if (dataSource == null)
			throw new ChartException("Error: dataSource is null");
		
		EnhancedCategoryDataset dataset = new EnhancedCategoryDataset();
		
		for( int i=0; i < dataSource[0].size(); i++ ) {
			Object[] obj = (Object[]) dataSource[0].get(i);
			String entityName = (String)obj[0];
			for(int j=1; j<obj.length; j++ ) {
				double counterValue = ((Double)obj[j]).doubleValue();
				if (legend.length < j)
					throw new ChartException("Error: legend is not compatible with the data");
				dataset.addValue(counterValue, legend[j-1], entityName);
			}
		}
	
		StackedBarRenderer renderer = new StackedBarRenderer();
		renderer.setDrawBarOutline(false);
		String unit = "";
		// With a single unit the category axis has an empty label.
		if (units.length > 1) unit = units[1]; 
		CategoryAxis cataxis = new CategoryAxis(unit);
		cataxis.setTickLabelFont(m_axisFont);
		EnhancedNumberAxis valaxis = new EnhancedNumberAxis(units[0]);
		valaxis.setLabelFont(m_axisFont);
		valaxis.setTickLabelFont(m_axisFont);
		valaxis.setTickMarksVisible(false);
		// This axis is moved to the right/bottom side below, so only its left label inset is kept.
		valaxis.setLabelInsets(new RectangleInsets(0, 4, 0, 0));
		if (dataset.getMaximalYValue()-dataset.getMinimalYValue()<epsilon && dataset.getMinimalYValue()<epsilon) {
			if (units[0].equals(PctUnits)) valaxis.setUpperBound(100);
			else valaxis.setUpperBound(1);
			valaxis.setLowerBound(-0.01);
		}
		// Percent scale only: no dataset is mapped to it, so it labels the same height as the main
		// axis.
		EnhancedNumberAxis valaxis2 = new EnhancedNumberAxis(PctUnits);
		valaxis2.setLabelFont(m_axisFont);
		valaxis2.setTickLabelFont(m_axisFont);
		valaxis2.setTickMarksVisible(false);
		valaxis2.setTickLabelInsets(new RectangleInsets(2, 4, 2, 0));
		// maxView as a percent of max, for example maxView 150 with max 200 gives 75, so the scale
		// runs 0 to 75%.
		double pct = maxView/max*100;
		valaxis2.setRange(0.0, pct);
		
		for (int k = 0; k < dataset.getRowCount(); ++k) {
			if (defaultPallete.length <= k)
				throw new ChartException("Error: pallete is not compatible with the data");
			renderer.setSeriesPaint(k, defaultPallete[k]);
			renderer.setSeriesShape(k, m_boxLegendShape);
		}
			
		EnhancedCategoryPlot plot = new EnhancedCategoryPlot(dataset, cataxis, valaxis, renderer);
		plot.getOutlineRectangle().setDrawRight(false);
		// Moves the primary value axis to the right or bottom edge, away from its default side.
		plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
		// Runs after the flat-data check, so maxView always sets the top of the main axis. That
		// keeps its top aligned with the percent axis's top.
		plot.getRangeAxis().setUpperBound(maxView);
		plot.setRangeAxis(1, valaxis2);
		plot.setFixedRangeAxisSpace(m_axisSpace);
		plot.setRangeGridlinePaint(new Color(187, 188, 189));
		plot.setDomainGridlinePaint(new Color(187, 188, 189));
		plot.setRangeGridlineStroke(new BasicStroke(0.0f));
		plot.setDomainGridlineStroke(new BasicStroke(0.0f));
		
		JFreeChart chart = createChart(plot);
		EnhancedLegend leg = (EnhancedLegend)chart.getLegend();
		leg.setLegendSeparator(m_summaryLegendSeparator);
		return chart;
	}
	
	/**
	 * Event chart over time; the right source is added only when it is non-null and non-empty, so
	 * the list holds one or two sources.
	 */
	public FChart createEventOvertimeChart(ArrayList<?> leftDataSource,
			   							   ArrayList<?> rightDataSource,
			   							   String[] leftLegend,
			   							   String[] rightLegend,
			   							   String[] units)
	{
		ArrayList[] list = null;
		if (rightDataSource != null && rightDataSource.size() > 0 ) {
			ArrayList[] lst = { leftDataSource, rightDataSource };
			list = lst;
		} else {
			ArrayList[] lst = { leftDataSource };
			list = lst;
		}
			
		return new FChart(list, leftLegend, rightLegend, null, true, FChart.OVERTIME_COST, this, units);
	}
	
	/**
	 * Draws the left source as 3-point lines on the main axis and, when a second source is
	 * present, the right source as markers on a hidden second axis. Left series take palette
	 * entries 0 to n-1 and right series the entries after them. With autoTicks false the tick
	 * spacing follows the summary level and each end is padded by half a point interval.
	 */
	public JFreeChart createEventOvertimeJFreeChart(ArrayList<?>[] dataSource,
			    										String[] leftLegend,
			    										String[] rightLegend,
			    										String[] units,
			    										Color[] defaultPallete,
			    										Shape[] shapes,
			    										boolean autoTicks) throws ChartException
	{
		if (dataSource == null)
			throw new ChartException("Error: dataSource is null");
					
		DateAxis horAxis = new EnhancedDateAxis(null);
		horAxis.setVerticalTickLabels(true);
		horAxis.setTickLabelInsets(m_insets);
		setDateFormatOverride(horAxis);
		horAxis.setTickLabelFont(m_axisFont);
		if (autoTicks) {
			horAxis.setLowerMargin(0.01);
			horAxis.setUpperMargin(0.01);
		} else {
			// Half a point interval plus 1% on each side, so the first and last points sit away
			// from the edges. With 11 rows this is 0.01 + 1/20 = 0.06; with one row or none,
			// max(1, ...) keeps it at 0.51 instead of dividing by zero.
			double margin = 0.01+(double)1/(2*Math.max(1, dataSource[0].size()-1));
			horAxis.setLowerMargin(margin);
			horAxis.setUpperMargin(margin);
			horAxis.setAutoTickUnitSelection(false);
			setTickUnit(horAxis, dataSource);
		}
		
		EnhancedNumberAxis valaxis1 =  new EnhancedNumberAxis(units[0], true);
		valaxis1.setLabelFont(m_axisFont);
		valaxis1.setLabelInsets(new RectangleInsets(0,4,0,0));
		valaxis1.setTickLabelFont(m_axisFont);
		valaxis1.setTickMarksVisible(false);
		// Tick labels are hidden, so the right axis only sets the height at which markers are
		// drawn.
		EnhancedNumberAxis valaxis2 = new EnhancedNumberAxis(units[1], true);
		valaxis2.setLabelFont(m_axisFont);
		valaxis2.setTickMarksVisible(false);
		valaxis2.setTickLabelsVisible(false);
		
		JFreeChart chart = null;
		TimeSeries ts1[] = null;
		TimeSeries ts2[] = null;
		
		//dataSource.length should be equal to 1 or 2
		ts1 = createTimeSeries(dataSource[0], leftLegend);
		if (dataSource.length > 1)
			ts2 = createTimeSeries(dataSource[1], rightLegend);
		
		EnhancedTimeSeriesCollection dataSet1 = null;
		EnhancedTimeSeriesCollection dataSet2 = null;
		
		// Every left series is a 3-point line with the thin line swatch in the legend.
		XYItemRenderer renderer1 = new StandardXYItemRenderer();
		// The collection starts with ts1[0], so the loop adds from index 1.
		dataSet1 = new EnhancedTimeSeriesCollection(ts1[0]);
		renderer1.setSeriesPaint(0, defaultPallete[0]);
		renderer1.setSeriesStroke(0, new BasicStroke(3.0f));
		renderer1.setSeriesShape(0, m_lineLegendShape);
		for (int i = 1; i < ts1.length; ++i) {
			dataSet1.addSeries(ts1[i]);
			renderer1.setSeriesPaint(i, defaultPallete[i]);
			renderer1.setSeriesStroke(i, new BasicStroke(3.0f));
			renderer1.setSeriesShape(i, m_lineLegendShape);
		}
		
		if (dataSet1.getMaximalYValue()-dataSet1.getMinimalYValue()<epsilon && dataSet1.getMinimalYValue()<epsilon) {
			if (units[0].equals(PctUnits)) valaxis1.setUpperBound(100);
			else valaxis1.setUpperBound(1);
			valaxis1.setLowerBound(-0.01);
		}
		
		// The renderer is set after the fixed axis space.
		EnhancedXYPlot plot = new EnhancedXYPlot(dataSet1, horAxis, valaxis1, null);
		plot.setFixedRangeAxisSpace(m_axisSpace);
		plot.setRenderer(renderer1);
		plot.getRangeAxis().setTickLabelInsets(new RectangleInsets(2, 0, 2, 4));
		if (dataSource.length > 1) {
			// SHAPES draws markers without connecting lines.
			StandardXYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES);
			dataSet2 = new EnhancedTimeSeriesCollection(ts2[0]);
			// Right series continue the palette after the left ones: with 2 left and 3 right
			// series, the right ones use colours 2, 3 and 4.
			renderer2.setSeriesPaint(0, defaultPallete[ts1.length]);
			renderer2.setBaseShapesFilled(true);
			// Without shapes the renderer keeps its own default markers.
			if (shapes != null)
				renderer2.setSeriesShape(0, shapes[0]);
			
			for (int j = 1;  j < ts2.length; ++j) {
				dataSet2.addSeries(ts2[j]);
				renderer2.setSeriesPaint(j, defaultPallete[j+ts1.length]);
				if (shapes != null)
					renderer2.setSeriesShape(j, shapes[j]);
			}
				
			plot.setDataset(1, dataSet2);
			plot.setRangeAxis(1,valaxis2);
			plot.setRenderer(1, renderer2);
			// Ties dataset 1 to range axis 1 so markers scale against the right axis rather than
			// the left.
			plot.mapDatasetToRangeAxis(1,1);
			// Fixed scale of five units per right legend entry, not the data's maximum: 3 entries
			// give 15, plus 15 times the axis upper margin on top. The lower bound stays 0.
			double max = (double)rightLegend.length*5;
			double min = 0;			
			plot.getRangeAxis(1).setUpperBound(max + max * plot.getRangeAxis(1).getUpperMargin());
			plot.getRangeAxis(1).setLowerBound(min - min * plot.getRangeAxis(1).getLowerMargin());
		} else {
			// With no right data the right outline is dropped and a SpacerAxis keeps the
			// right-hand space.
			plot.getOutlineRectangle().setDrawRight(false);
			plot.setRangeAxis(1, new SpacerAxis());
		}
		
		plot.setRangeGridlinePaint(new Color(187, 188, 189));
		plot.setDomainGridlinePaint(new Color(187, 188, 189));
		plot.setRangeGridlineStroke(new BasicStroke(0.0f));
		plot.setDomainGridlineStroke(new BasicStroke(0.0f));
		
		chart = createChart(plot);
		return chart;
	}

	/**
	 * Exception chart; the three labels are packed in the order baseline, upper threshold, lower
	 * threshold.
	 */
	public FChart createExceptionChart(ArrayList<?>[] dataSource,
									   String[] counterTitle,  
									   String baselineName,
									   String thresholdName,
									   String lowerThreshold,
									   String[] units)
	{
		String[] str = { baselineName, thresholdName, lowerThreshold };
		return new FChart(dataSource, counterTitle, str, null, false, FChart.EXCEPTION, this, units);
	}

	/**
	 * Draws up to three counters against their baseline and thresholds. Each row is Timestamp,
	 * counter, baseline, upper threshold and, when names[2] is non-null, lower threshold. One
	 * source gives a single plot; two or three give stacked sub-plots on a shared date axis. More
	 * than three, or null, raises ChartException.
	 */
	public JFreeChart createExceptionJFreeChart(ArrayList<?>[] dataSource,
			   									String[] counterTitle,
			   									String[] names,
			   									String[] units,
			   									Color counterColor,
			   									Color baselineColor,
			   									Color exceptionThresholdColor,
			   									Color[] defaultPallete) throws ChartException
	{
		if ((dataSource == null) ||(dataSource.length > 3))
			throw new ChartException("Too many source data");
		
		DateAxis horAxis = new EnhancedDateAxis(null);
		horAxis.setVerticalTickLabels(true);
		horAxis.setTickLabelInsets(m_insets);
		setDateFormatOverride(horAxis);
		horAxis.setTickLabelFont(m_axisFont);
		horAxis.setLowerMargin(0.01);
		horAxis.setUpperMargin(0.01);
		
		JFreeChart chart = null;
		TimeSeries[] ts = null;
		
		// One source keeps the counter in colour counterColor; the multi-source branch uses
		// defaultPallete[i] instead.
		if (dataSource.length == 1) {

			EnhancedNumberAxis yAxis = new EnhancedNumberAxis(units[0], true);
			yAxis.setLabelFont(m_axisFont);
			yAxis.setLabelInsets(new RectangleInsets(0, 0, 0, 2));
			yAxis.setTickLabelFont(m_axisFont);
			yAxis.setTickMarksVisible(false);
			yAxis.setTickLabelInsets(new RectangleInsets(2, 0, 2, 4));
			// The counter title is drawn by the axis itself in blue bold, and the chart title is
			// cleared after createChart.
			yAxis.setTitle(counterTitle[0]);
			yAxis.setTitlePaint(new Color(24, 92, 150));
			yAxis.setTitleFont(m_textFont);
			EnhancedXYPlot plot = new EnhancedXYPlot(null, horAxis, yAxis, null);
			plot.getOutlineRectangle().setDrawRight(false);
			
			// Series order follows the row columns: ts[0] counter, ts[1] baseline, ts[2] upper
			// threshold, ts[3] lower threshold if named.
			if (names[2] == null)
				ts = createTimeSeries(dataSource[0], new String[] {counterTitle[0],
						names[0], names[1], });
			else ts = createTimeSeries(dataSource[0], new String[] {counterTitle[0],
						names[0], names[1], names[2]});
			
			// The counter is filled as an area on dataset 0; baseline and thresholds go to dataset
			// 1 and are drawn as lines.
			EnhancedTimeSeriesCollection dataSet1 = new EnhancedTimeSeriesCollection(ts[0]);
			plot.setDataset(dataSet1);
			XYAreaRenderer renderer1 = new XYAreaRenderer();
			renderer1.setSeriesPaint(0, counterColor);
			renderer1.setSeriesShape(0, m_boxLegendShape);
			plot.setRenderer(renderer1);
			plot.setRangeGridlinePaint(new Color(187, 188, 189));
			plot.setDomainGridlinePaint(new Color(187, 188, 189));
			plot.setRangeGridlineStroke(new BasicStroke(0.0f));
			plot.setDomainGridlineStroke(new BasicStroke(0.0f));
			
			EnhancedTimeSeriesCollection dataSet2 = new EnhancedTimeSeriesCollection(ts[1]);
			dataSet2.addSeries(ts[2]);
			if (names[2] != null)
				dataSet2.addSeries(ts[3]);
			
			// The flat-data fallback applies only when both the counter and the threshold lines
			// are flat and non-positive.
			if (dataSet1.getMaximalYValue()-dataSet1.getMinimalYValue() < epsilon && dataSet1.getMinimalYValue()<epsilon &&
					dataSet2.getMaximalYValue()-dataSet2.getMinimalYValue() < epsilon && dataSet2.getMinimalYValue()<epsilon) {
				if (units[0].equals(PctUnits)) yAxis.setUpperBound(100);
				else yAxis.setUpperBound(1);
				yAxis.setLowerBound(-0.01);
			}
			
			XYItemRenderer renderer2 = new StandardXYItemRenderer();
			renderer2.setSeriesPaint(0, baselineColor);
			// Baseline: solid 2-point line.
			renderer2.setSeriesStroke(0, new BasicStroke(2.0f));
			renderer2.setSeriesShape(0, m_lineLegendShape);
			renderer2.setSeriesPaint(1, exceptionThresholdColor);
			// Thresholds: 2-point dashes, 5 units drawn and 3 skipped.
			renderer2.setSeriesStroke(1, new BasicStroke(2.0f, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_MITER, 10.0f, new float[] {5, 3}, (float)1.0));
			renderer2.setSeriesShape(1, m_lineLegendShape);
			if (names[2] != null) {
				renderer2.setSeriesPaint(2, exceptionThresholdColor);
				renderer2.setSeriesStroke(2, new BasicStroke(2.0f, BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_MITER, 10.0f, new float[] {5, 3}, (float)1.0));
				renderer2.setSeriesShape(2, m_lineLegendShape);
			}
			
			plot.setDataset(1, dataSet2);
			plot.setRenderer(1, renderer2);
			chart = createChart(plot);
			// Must run after createChart, which resets insets to (8, 4, 0, 0); the top becomes 38
			// to make room for the axis title, and the left becomes 8.
			plot.setInsets(new RectangleInsets(plot.getInsets().getTop() + 30, 8, plot.getInsets().getBottom(), plot.getInsets().getRight()));
			chart.setTitle("");
			
			EnhancedLegend leg = (EnhancedLegend)chart.getLegend();
			leg.setLegendSeparator(m_exepLegendSeparator);
		}
		else {
			// Two or three sources: one sub-plot per source under a shared date axis.
			ForeCombinedXYPlot plot = new ForeCombinedXYPlot(horAxis);
			
			for (int i = 0; i < dataSource.length; ++i) {

				
				// Each sub-plot gets its own unit and title from units[i] and counterTitle[i], so
				// both arrays need an entry per source.
				EnhancedNumberAxis yAxis = new EnhancedNumberAxis(units[i], true);
				yAxis.setLabelFont(m_axisFont);
				yAxis.setLabelInsets(new RectangleInsets(0, 0, 0, 2));
				yAxis.setTickLabelFont(m_axisFont);
				yAxis.setTickMarksVisible(false);
				yAxis.setTickLabelInsets(new RectangleInsets(2, 0, 2, 4));
				yAxis.setTitle(counterTitle[i]);
				yAxis.setTitlePaint(new Color(24, 92, 150));
				yAxis.setTitleFont(m_textFont);
				
				// No domain axis here: the combined plot supplies the shared date axis.
				EnhancedXYPlot overplot = new EnhancedXYPlot(null, null, yAxis, null);
				overplot.getOutlineRectangle().setDrawRight(false);

				if (names[2] == null)
					ts = createTimeSeries(dataSource[i], new String[] {counterTitle[i],
							names[0], names[1], });
				else ts = createTimeSeries(dataSource[i], new String[] {counterTitle[i],
							names[0], names[1], names[2]});
				
				
				EnhancedTimeSeriesCollection dataSet1 = new EnhancedTimeSeriesCollection(ts[0]);
				XYAreaRenderer renderer1 = new XYAreaRenderer();
				renderer1.setSeriesPaint(0, defaultPallete[i]);
				renderer1.setSeriesShape(0, m_boxLegendShape);
				overplot.setDataset(dataSet1);
				overplot.setRenderer(renderer1);
				
				EnhancedTimeSeriesCollection dataSet2 = new EnhancedTimeSeriesCollection(ts[1]);
				dataSet2.addSeries(ts[2]);
				if (names[2] != null)
					dataSet2.addSeries(ts[3]);
				
				if (dataSet1.getMaximalYValue()-dataSet1.getMinimalYValue() < epsilon && dataSet1.getMinimalYValue()<epsilon &&
						dataSet2.getMaximalYValue()-dataSet2.getMinimalYValue() < epsilon && dataSet2.getMinimalYValue()<epsilon) {
					// The fallback bound is picked from units[0] for every sub-plot.
					if (units[0].equals(PctUnits)) yAxis.setUpperBound(100);
					else yAxis.setUpperBound(1);
					yAxis.setLowerBound(-0.01);
				}
				
				StandardXYItemRenderer renderer2 = new StandardXYItemRenderer();
				renderer2.setSeriesPaint(0, baselineColor);
				renderer2.setSeriesStroke(0, new BasicStroke(2.0f));
				renderer2.setSeriesShape(0, m_lineLegendShape);
				renderer2.setSeriesPaint(1, exceptionThresholdColor);
				renderer2.setSeriesStroke(1, new BasicStroke(2.0f, BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_MITER, 10.0f, new float[] {5, 3}, (float)1.0));
				renderer2.setSeriesShape(1, m_lineLegendShape);
				if (names[2] != null) {
					renderer2.setSeriesPaint(2, exceptionThresholdColor);
					renderer2.setSeriesStroke(2, new BasicStroke(2.0f, BasicStroke.CAP_BUTT,
							BasicStroke.JOIN_MITER, 10.0f, new float[] {5, 3}, (float)1.0));
					renderer2.setSeriesShape(2, m_lineLegendShape);
				}
				overplot.setDataset(1, dataSet2);
				overplot.setRenderer(1, renderer2);
				overplot.setRangeGridlinePaint(new Color(187, 188, 189));
				overplot.setDomainGridlinePaint(new Color(187, 188, 189));
				overplot.setRangeGridlineStroke(new BasicStroke(0.0f));
				overplot.setDomainGridlineStroke(new BasicStroke(0.0f));
				// Each sub-plot is added with weight 1, and the 50-unit gap is set again on every
				// pass.
				plot.add(overplot, 1);
				plot.setGap(50);
			}
			
			chart = createChart(plot);
			plot.setInsets(new RectangleInsets(plot.getInsets().getTop() + 30, plot.getInsets().getLeft(), plot.getInsets().getBottom(), plot.getInsets().getRight()));
			chart.setTitle("");
			
			EnhancedLegend leg = (EnhancedLegend)chart.getLegend();
			// Two sources get the two-plot separator; three get the variant with the long middle
			// image.
			if (dataSource.length == 2)
				leg.setLegendSeparator(m_exepTwoLegendSeparator);
			else leg.setLegendSeparator(m_exepThreeLegendSeparator);
		}
		
		return chart;
	}
	
	/**
	 * Bar variant of the exception chart, with the same label order.
	 */
	public FChart createExceptionBarChart(ArrayList<?>[] dataSource,
			   								String[] counterTitle,  
			   								String baselineName,
			   								String thresholdName,
			   								String lowerThreshold,
			   								String[] units)
	{
		String[] str = { baselineName, thresholdName, lowerThreshold };
		return new FChart(dataSource, counterTitle, str, null, false, FChart.EXCEPTION_BAR, this, units);
	}

	/**
	 * Same layout as createExceptionJFreeChart, with the counter drawn as bars from XYSeries
	 * instead of an area. The tick spacing is derived from the summary level and the row count of
	 * dataSource[0] and applies to the shared date axis.
	 */
	public JFreeChart createExceptionJFreeBarChart(ArrayList<?>[] dataSource,
				    								String[] counterTitle,
				    								String[] names,
				    								String[] units,
				    								Color counterColor,
				    								Color baselineColor,
				    								Color exceptionThresholdColor,
				    								Color[] defaultPallete) throws ChartException
	{
		if ((dataSource == null) ||(dataSource.length > 3))
			throw new ChartException("Too many source data");
		
		DateAxis horAxis = new EnhancedDateAxis(null);
		horAxis.setVerticalTickLabels(true);
		horAxis.setTickLabelInsets(m_insets);
		setDateFormatOverride(horAxis);
		horAxis.setTickLabelFont(m_axisFont);
		horAxis.setLowerMargin(0.01);
		horAxis.setUpperMargin(0.01);
		horAxis.setAutoTickUnitSelection(false);
		setTickUnit(horAxis, dataSource);
		
		JFreeChart chart = null;
		XYSeries[] ts = null;
		
		if (dataSource.length == 1) {

			EnhancedNumberAxis yAxis = new EnhancedNumberAxis(units[0], true);
			yAxis.setLabelFont(m_axisFont);
			yAxis.setLabelInsets(new RectangleInsets(0, 0, 0, 2));
			yAxis.setTickLabelFont(m_axisFont);
			yAxis.setTickMarksVisible(false);
			yAxis.setTickLabelInsets(new RectangleInsets(2, 0, 2, 4));
			yAxis.setTitle(counterTitle[0]);
			yAxis.setTitlePaint(new Color(24, 92, 150));
			yAxis.setTitleFont(m_textFont);
			EnhancedXYPlot plot = new EnhancedXYPlot(null, horAxis, yAxis, null);
			plot.getOutlineRectangle().setDrawRight(false);
			
			if (names[2] == null)
				ts = createXYSeries(dataSource[0], new String[] {counterTitle[0],
							names[0], names[1], });
			else ts = createXYSeries(dataSource[0], new String[] {counterTitle[0],
						names[0], names[1], names[2]});
			
			// Bars need an interval dataset, so the counter goes into an EnhancedTableXYDataset
			// rather than a time-series collection.
			EnhancedTableXYDataset dataSet1 = new EnhancedTableXYDataset();
			dataSet1.addSeries(ts[0]);
			plot.setDataset(dataSet1);
			
			StackedXYBarRenderer renderer1 = new StackedXYBarRenderer();
			renderer1.setSeriesPaint(0, counterColor);
			renderer1.setSeriesShape(0, m_boxLegendShape);
			renderer1.setDrawBarOutline(false);
			renderer1.setMargin(0.2);
			// Bar width is the gap between the first two row times of this source.
			if (dataSource[0].size() > 1)
				dataSet1.setIntervalWidth(((Timestamp) ((Object[])dataSource[0].get(1))[0]).getTime()-((Timestamp) ((Object[])dataSource[0].get(0))[0]).getTime());
			
			plot.setRenderer(renderer1);
			plot.setRangeGridlinePaint(new Color(187, 188, 189));
			plot.setDomainGridlinePaint(new Color(187, 188, 189));
			plot.setRangeGridlineStroke(new BasicStroke(0.0f));
			plot.setDomainGridlineStroke(new BasicStroke(0.0f));
			
			EnhancedTableXYDataset dataSet2 = new EnhancedTableXYDataset();
			dataSet2.addSeries(ts[1]);
			dataSet2.addSeries(ts[2]);
			if (names[2] != null)
				dataSet2.addSeries(ts[3]);
			
			if (dataSet1.getMaximalYValue()-dataSet1.getMinimalYValue() < epsilon && dataSet1.getMinimalYValue()<epsilon &&
					dataSet2.getMaximalYValue()-dataSet2.getMinimalYValue() < epsilon && dataSet2.getMinimalYValue()<epsilon) {
				if (units[0].equals(PctUnits)) yAxis.setUpperBound(100);
				else yAxis.setUpperBound(1);
				yAxis.setLowerBound(-0.01);
			}
			
			XYItemRenderer renderer2 = new StandardXYItemRenderer();
			renderer2.setSeriesPaint(0, baselineColor);
			renderer2.setSeriesStroke(0, new BasicStroke(2.0f));
			renderer2.setSeriesShape(0, m_lineLegendShape);
			renderer2.setSeriesPaint(1, exceptionThresholdColor);
			renderer2.setSeriesStroke(1, new BasicStroke(2.0f, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_MITER, 10.0f, new float[] {5, 3}, (float)1.0));
			renderer2.setSeriesShape(1, m_lineLegendShape);
			if (names[2] != null) {
				renderer2.setSeriesPaint(2, exceptionThresholdColor);
				renderer2.setSeriesStroke(2, new BasicStroke(2.0f, BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_MITER, 10.0f, new float[] {5, 3}, (float)1.0));
				renderer2.setSeriesShape(2, m_lineLegendShape);
			}
			
			plot.setDataset(1, dataSet2);
			plot.setRenderer(1, renderer2);
			chart = createChart(plot);
			plot.setInsets(new RectangleInsets(plot.getInsets().getTop() + 30, 8, plot.getInsets().getBottom(), plot.getInsets().getRight()));
			chart.setTitle("");
			
			EnhancedLegend leg = (EnhancedLegend)chart.getLegend();
			leg.setLegendSeparator(m_exepLegendSeparator);
		}
		else {
			ForeCombinedXYPlot plot = new ForeCombinedXYPlot(horAxis);
			
			for (int i = 0; i < dataSource.length; ++i) {
				
				EnhancedNumberAxis yAxis = new EnhancedNumberAxis(units[i], true);
				yAxis.setLabelFont(m_axisFont);
				yAxis.setLabelInsets(new RectangleInsets(0, 0, 0, 2));
				yAxis.setTickLabelFont(m_axisFont);
				yAxis.setTickMarksVisible(false);
				yAxis.setTickLabelInsets(new RectangleInsets(2, 0, 2, 4));
				yAxis.setTitle(counterTitle[i]);
				yAxis.setTitlePaint(new Color(24, 92, 150));
				yAxis.setTitleFont(m_textFont);
				
				EnhancedXYPlot overplot = new EnhancedXYPlot(null, null, yAxis, null);
				overplot.getOutlineRectangle().setDrawRight(false);

				if (names[2] == null)
					ts = createXYSeries(dataSource[i], new String[] {counterTitle[i],
							names[0], names[1], });
				else ts = createXYSeries(dataSource[i], new String[] {counterTitle[i],
							names[0], names[1], names[2]});
				
				
				EnhancedTableXYDataset dataSet1 = new EnhancedTableXYDataset();
				dataSet1.addSeries(ts[0]);
				
				StackedXYBarRenderer renderer1 = new StackedXYBarRenderer();
				renderer1.setSeriesPaint(0, defaultPallete[i]);
				renderer1.setSeriesShape(0, m_boxLegendShape);
				renderer1.setDrawBarOutline(false);
				renderer1.setMargin(0.2);
				// Each sub-plot measures its bar width from its own source's first two rows.
				if (dataSource[i].size() > 1)
					dataSet1.setIntervalWidth(((Timestamp) ((Object[])dataSource[i].get(1))[0]).getTime()-((Timestamp) ((Object[])dataSource[i].get(0))[0]).getTime());
				
				overplot.setDataset(dataSet1);
				overplot.setRenderer(renderer1);
				
				EnhancedTableXYDataset dataSet2 = new EnhancedTableXYDataset();
				dataSet2.addSeries(ts[1]);
				dataSet2.addSeries(ts[2]);
				if (names[2] != null)
					dataSet2.addSeries(ts[3]);
				
				if (dataSet1.getMaximalYValue()-dataSet1.getMinimalYValue() < epsilon && dataSet1.getMinimalYValue()<epsilon &&
						dataSet2.getMaximalYValue()-dataSet2.getMinimalYValue() < epsilon && dataSet2.getMinimalYValue()<epsilon) {
					if (units[0].equals(PctUnits)) yAxis.setUpperBound(100);
					else yAxis.setUpperBound(1);
					yAxis.setLowerBound(-0.01);
				}
				
				StandardXYItemRenderer renderer2 = new StandardXYItemRenderer();
				renderer2.setSeriesPaint(0, baselineColor);
				renderer2.setSeriesStroke(0, new BasicStroke(2.0f));
				renderer2.setSeriesShape(0, m_lineLegendShape);
				renderer2.setSeriesPaint(1, exceptionThresholdColor);
				renderer2.setSeriesStroke(1, new BasicStroke(2.0f, BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_MITER, 10.0f, new float[] {5, 3}, (float)1.0));
				renderer2.setSeriesShape(1, m_lineLegendShape);
				if (names[2] != null) {
					renderer2.setSeriesPaint(2, exceptionThresholdColor);
					renderer2.setSeriesStroke(2, new BasicStroke(2.0f, BasicStroke.CAP_BUTT,
							BasicStroke.JOIN_MITER, 10.0f, new float[] {5, 3}, (float)1.0));
					renderer2.setSeriesShape(2, m_lineLegendShape);
				}
				overplot.setDataset(1, dataSet2);
				overplot.setRenderer(1, renderer2);
				overplot.setRangeGridlinePaint(new Color(187, 188, 189));
				overplot.setDomainGridlinePaint(new Color(187, 188, 189));
				overplot.setRangeGridlineStroke(new BasicStroke(0.0f));
				overplot.setDomainGridlineStroke(new BasicStroke(0.0f));
				plot.add(overplot, 1);
				plot.setGap(50);
			}
			
			chart = createChart(plot);
			plot.setInsets(new RectangleInsets(plot.getInsets().getTop() + 30, plot.getInsets().getLeft(), plot.getInsets().getBottom(), plot.getInsets().getRight()));
			chart.setTitle("");
			
			EnhancedLegend leg = (EnhancedLegend)chart.getLegend();
			if (dataSource.length == 2)
				leg.setLegendSeparator(m_exepTwoLegendSeparator);
			else leg.setLegendSeparator(m_exepThreeLegendSeparator);
		}
		
		return chart;
	}

	/**
	 * Forecast chart; baselineName travels in the FChart's single-string slot.
	 */
	public FChart createForecastChart(ArrayList<?>[] dataSource,
			      					  String[] counterTitle,
			      					  String baselineName,
			      					  String[] forecastTitle,
			      					  String[] units)
	{
		return new FChart(dataSource, counterTitle, forecastTitle, baselineName, false, FChart.FORECAST, this, units);
	}

	/**
	 * Draws each counter with its forecast as areas and its baseline as a line. Rows are
	 * Timestamp, counter, baseline, forecast. One source gives a single plot; two or three give
	 * sub-plots on a shared date axis, using forecastTitle[i] per sub-plot. More than three
	 * sources, or null, raises ChartException.
	 */
	public JFreeChart createForecastJFreeChart(ArrayList<?>[] dataSource,
			       								String[] counterTitle,
			       								String baselineName,
			       								String[] forecastTitle,
			       								String[] units,
			       								Color counterColor,
			       								Color baselineColor,
			       								Color exceptionThresholdColor,
			       								Color[] defaultPallete) throws ChartException
	{
		
		if ((dataSource == null) ||(dataSource.length > 3))
			throw new ChartException("Error: dataSource is null");
			
		DateAxis horAxis = new EnhancedDateAxis(null);
		horAxis.setVerticalTickLabels(true);
		horAxis.setTickLabelInsets(m_insets);
		setDateFormatOverride(horAxis);
		horAxis.setTickLabelFont(m_axisFont);
		horAxis.setLowerMargin(0.01);
		horAxis.setUpperMargin(0.01);
				
		JFreeChart chart = null;
		TimeSeries[] ts = null;
		
		if (dataSource.length == 1) {
			EnhancedNumberAxis yAxis = new EnhancedNumberAxis(units[0], true);
			yAxis.setLabelFont(m_axisFont);
			yAxis.setLabelInsets(new RectangleInsets(0, 0, 0, 2));
			yAxis.setTickLabelFont(m_axisFont);
			yAxis.setTickLabelInsets(new RectangleInsets(2, 0, 2, 2));
			yAxis.setTitle(counterTitle[0]);
			yAxis.setTitlePaint(new Color(24, 92, 150));
			yAxis.setTitleFont(m_textFont);
			EnhancedXYPlot plot = new EnhancedXYPlot(null, horAxis, yAxis, null);
			plot.getOutlineRectangle().setDrawRight(false);
			
			ts = createTimeSeries(dataSource[0], new String[] {counterTitle[0],
					baselineName, forecastTitle[0]});
			
			// Counter (ts[0]) and forecast (ts[2]) share the area renderer as series 0 and 1; the
			// baseline (ts[1]) is a separate line dataset.
			EnhancedTimeSeriesCollection dataSet1 = new EnhancedTimeSeriesCollection(ts[0]);
			dataSet1.addSeries(ts[2]);
			XYAreaRenderer renderer1 = new XYAreaRenderer();
			renderer1.setSeriesPaint(0, counterColor);
			renderer1.setSeriesShape(0, m_boxLegendShape);
			// The forecast area uses the threshold colour.
			renderer1.setSeriesPaint(1, exceptionThresholdColor);
			renderer1.setSeriesShape(1, m_boxLegendShape);
			plot.setRenderer(renderer1);
			plot.setDataset(dataSet1);
			
			// The baseline alone forms dataset 1, drawn as a solid 2-point line.
			EnhancedTimeSeriesCollection dataSet2 = new EnhancedTimeSeriesCollection(ts[1]);
			
			if (dataSet1.getMaximalYValue()-dataSet1.getMinimalYValue() < epsilon && dataSet1.getMinimalYValue()<epsilon &&
					dataSet2.getMaximalYValue()-dataSet2.getMinimalYValue() < epsilon && dataSet2.getMinimalYValue()<epsilon) {
				if (units[0].equals(PctUnits)) yAxis.setUpperBound(100);
				else yAxis.setUpperBound(1);
				yAxis.setLowerBound(-0.01);
			}
			
			XYItemRenderer renderer2 = new StandardXYItemRenderer();
			renderer2.setSeriesPaint(0, baselineColor);
			renderer2.setSeriesShape(0, m_lineLegendShape);
			renderer2.setSeriesStroke(0, new BasicStroke(2.0f));
			
			plot.setDataset(1, dataSet2);
			plot.setRenderer(1, renderer2);
			plot.setRangeGridlinePaint(new Color(187, 188, 189));
			plot.setDomainGridlinePaint(new Color(187, 188, 189));
			plot.setRangeGridlineStroke(new BasicStroke(0.0f));
			plot.setDomainGridlineStroke(new BasicStroke(0.0f));
			
			chart = createChart(plot);
			// As in the exception chart, this must follow createChart or the reset insets would
			// overwrite it.
			plot.setInsets(new RectangleInsets(plot.getInsets().getTop() + 30, 8, plot.getInsets().getBottom(), plot.getInsets().getRight()));
			chart.setTitle("");
			
			EnhancedLegend leg = (EnhancedLegend)chart.getLegend();
			leg.setLegendSeparator(m_exepLegendSeparator);
		}
		else {
			ForeCombinedXYPlot plot = new ForeCombinedXYPlot(horAxis);
			
			for (int i = 0; i < dataSource.length; ++i) {

				EnhancedNumberAxis yAxis = new EnhancedNumberAxis(units[i], true);
				yAxis.setLabelFont(m_axisFont);
				yAxis.setLabelInsets(new RectangleInsets(0, 0, 0, 2));
				yAxis.setTickLabelFont(m_axisFont);
				yAxis.setTickLabelInsets(new RectangleInsets(2, 0, 2, 4));
				yAxis.setTitle(counterTitle[i]);
				yAxis.setTitlePaint(new Color(24, 92, 150));
				yAxis.setTitleFont(m_textFont);
				EnhancedXYPlot overplot = new EnhancedXYPlot(null, null, yAxis, null);
				overplot.getOutlineRectangle().setDrawRight(false);
				
				// Every sub-plot shares the same baseline label, but gets its own counter and
				// forecast titles.
				ts = createTimeSeries(dataSource[i], new String[] {counterTitle[i], baselineName, forecastTitle[i]});
				
				EnhancedTimeSeriesCollection dataSet1 = new EnhancedTimeSeriesCollection(ts[0]);
				dataSet1.addSeries(ts[2]);
				XYAreaRenderer renderer1 = new XYAreaRenderer();
				renderer1.setSeriesPaint(0, defaultPallete[i]);
				renderer1.setSeriesShape(0, m_boxLegendShape);
				renderer1.setSeriesPaint(1, exceptionThresholdColor);
				renderer1.setSeriesShape(1, m_boxLegendShape);
				overplot.setDataset(dataSet1);
				overplot.setRenderer(renderer1);
				
				EnhancedTimeSeriesCollection dataSet2 = new EnhancedTimeSeriesCollection(ts[1]);
				
				if (dataSet1.getMaximalYValue()-dataSet1.getMinimalYValue() < epsilon &&  dataSet1.getMinimalYValue()<epsilon &&
						dataSet2.getMaximalYValue()-dataSet2.getMinimalYValue() < epsilon && dataSet2.getMinimalYValue()<epsilon) {
					if (units[0].equals(PctUnits)) yAxis.setUpperBound(100);
					else yAxis.setUpperBound(1);
					yAxis.setLowerBound(-0.01);
				}
				
				XYItemRenderer renderer2 = new StandardXYItemRenderer();
				renderer2.setSeriesPaint(0, baselineColor);
				renderer2.setSeriesShape(0, m_lineLegendShape);
				renderer2.setSeriesStroke(0, new BasicStroke(2.0F));
				overplot.setDataset(1, dataSet2);
				overplot.setRenderer(1, renderer2);
				overplot.setRangeGridlinePaint(new Color(187, 188, 189));
				overplot.setDomainGridlinePaint(new Color(187, 188, 189));
				overplot.setRangeGridlineStroke(new BasicStroke(0.0f));
				overplot.setDomainGridlineStroke(new BasicStroke(0.0f));
				plot.add(overplot, 1);
				plot.setGap(50);
			}
			
			chart = createChart(plot);
			plot.setInsets(new RectangleInsets(plot.getInsets().getTop() + 30, plot.getInsets().getLeft(), plot.getInsets().getBottom(), plot.getInsets().getRight()));
			chart.setTitle("");
			
			EnhancedLegend leg = (EnhancedLegend)chart.getLegend();
			if (dataSource.length == 2)
				leg.setLegendSeparator(m_exepTwoLegendSeparator);
			else leg.setLegendSeparator(m_exepThreeLegendSeparator);
		}
			
		return chart;
	}
	
	/**
	 * Bar variant of the forecast chart.
	 */
	public FChart createForecastBarChart(ArrayList<?>[] dataSource,
						      			String[] counterTitle,
						      			String baselineName,
						      			String[] forecastTitle,
						      			String[] units) 
	{
		return new FChart(dataSource, counterTitle, forecastTitle, baselineName, false, FChart.FORECAST_BAR, this, units);
	}
	
	/**
	 * Bar variant of createForecastJFreeChart. Counter and forecast are series 0 and 1 of one
	 * stacked-bar dataset, so at a time where both have values the forecast bar sits on top of the
	 * counter bar. The baseline stays a line.
	 */
	public JFreeChart createForecastJFreeBarChart(ArrayList<?>[] dataSource,
			       								   String[] counterTitle,
			       								   String baselineName,
			       								   String[] forecastTitle,
			       								   String[] units,
			       								   Color counterColor,
			       								   Color baselineColor,
			       								   Color exceptionThresholdColor,
			       								   Color[] defaultPallete) throws ChartException
	{
		
		if ((dataSource == null) ||(dataSource.length > 3))
			throw new ChartException("Error: dataSource is null");
			
		DateAxis horAxis = new EnhancedDateAxis(null);
		horAxis.setVerticalTickLabels(true);
		horAxis.setTickLabelInsets(m_insets);
		setDateFormatOverride(horAxis);
		horAxis.setTickLabelFont(m_axisFont);
		horAxis.setLowerMargin(0.01);
		horAxis.setUpperMargin(0.01);
		horAxis.setAutoTickUnitSelection(false);
		// Tick spacing from the summary level and the row count of dataSource[0], shared by all
		// sub-plots.
		setTickUnit(horAxis, dataSource);
				
		JFreeChart chart = null;
		XYSeries[] ts = null;
		
		if (dataSource.length == 1) {
			EnhancedNumberAxis yAxis = new EnhancedNumberAxis(units[0], true);
			yAxis.setLabelFont(m_axisFont);
			yAxis.setLabelInsets(new RectangleInsets(0, 0, 0, 2));
			yAxis.setTickLabelFont(m_axisFont);
			yAxis.setTickLabelInsets(new RectangleInsets(2, 0, 2, 2));
			yAxis.setTitle(counterTitle[0]);
			yAxis.setTitlePaint(new Color(24, 92, 150));
			yAxis.setTitleFont(m_textFont);
			EnhancedXYPlot plot = new EnhancedXYPlot(null, horAxis, yAxis, null);
			plot.getOutlineRectangle().setDrawRight(false);
			
			ts = createXYSeries(dataSource[0], new String[] {counterTitle[0],
					baselineName, forecastTitle[0]});
			
			EnhancedTableXYDataset dataSet1 = new EnhancedTableXYDataset();
			dataSet1.addSeries(ts[0]);
			dataSet1.addSeries(ts[2]);
			StackedXYBarRenderer renderer1 = new StackedXYBarRenderer();
			renderer1.setSeriesPaint(0, counterColor);
			renderer1.setSeriesShape(0, m_boxLegendShape);
			renderer1.setSeriesPaint(1, exceptionThresholdColor);
			renderer1.setSeriesShape(1, m_boxLegendShape);
			renderer1.setDrawBarOutline(false);
			renderer1.setMargin(0.2);
			// Bar width from the first two rows' time gap.
			if (dataSource[0].size() > 1)
				dataSet1.setIntervalWidth(((Timestamp) ((Object[])dataSource[0].get(1))[0]).getTime()-((Timestamp) ((Object[])dataSource[0].get(0))[0]).getTime());
			plot.setRenderer(renderer1);
			plot.setDataset(dataSet1);
			
			EnhancedTableXYDataset dataSet2 = new EnhancedTableXYDataset();
			dataSet2.addSeries(ts[1]);
			
			if (dataSet1.getMaximalYValue()-dataSet1.getMinimalYValue() < epsilon && dataSet1.getMinimalYValue()<epsilon &&
					dataSet2.getMaximalYValue()-dataSet2.getMinimalYValue() < epsilon && dataSet2.getMinimalYValue()<epsilon) {
				if (units[0].equals(PctUnits)) yAxis.setUpperBound(100);
				else yAxis.setUpperBound(1);
				yAxis.setLowerBound(-0.01);
			}
			
			XYItemRenderer renderer2 = new StandardXYItemRenderer();
			renderer2.setSeriesPaint(0, baselineColor);
			renderer2.setSeriesShape(0, m_lineLegendShape);
			renderer2.setSeriesStroke(0, new BasicStroke(2.0f));
			
			plot.setDataset(1, dataSet2);
			plot.setRenderer(1, renderer2);
			plot.setRangeGridlinePaint(new Color(187, 188, 189));
			plot.setDomainGridlinePaint(new Color(187, 188, 189));
			plot.setRangeGridlineStroke(new BasicStroke(0.0f));
			plot.setDomainGridlineStroke(new BasicStroke(0.0f));
			
			chart = createChart(plot);
			plot.setInsets(new RectangleInsets(plot.getInsets().getTop() + 30, 8, plot.getInsets().getBottom(), plot.getInsets().getRight()));
			chart.setTitle("");
			
			EnhancedLegend leg = (EnhancedLegend)chart.getLegend();
			leg.setLegendSeparator(m_exepLegendSeparator);
		}
		else {
			ForeCombinedXYPlot plot = new ForeCombinedXYPlot(horAxis);
			
			for (int i = 0; i < dataSource.length; ++i) {

				EnhancedNumberAxis yAxis = new EnhancedNumberAxis(units[i], true);
				yAxis.setLabelFont(m_axisFont);
				yAxis.setLabelInsets(new RectangleInsets(0, 0, 0, 2));
				yAxis.setTickLabelFont(m_axisFont);
				yAxis.setTickLabelInsets(new RectangleInsets(2, 0, 2, 4));
				yAxis.setTitle(counterTitle[i]);
				yAxis.setTitlePaint(new Color(24, 92, 150));
				yAxis.setTitleFont(m_textFont);
				EnhancedXYPlot overplot = new EnhancedXYPlot(null, null, yAxis, null);
				overplot.getOutlineRectangle().setDrawRight(false);
				
				ts = createXYSeries(dataSource[i], new String[] {counterTitle[i], baselineName, forecastTitle[i]});
				
				EnhancedTableXYDataset dataSet1 = new EnhancedTableXYDataset();
				dataSet1.addSeries(ts[0]);
				dataSet1.addSeries(ts[2]);
				StackedXYBarRenderer renderer1 = new StackedXYBarRenderer();
				renderer1.setSeriesPaint(0, defaultPallete[i]);
				renderer1.setSeriesShape(0, m_boxLegendShape);
				renderer1.setSeriesPaint(1, exceptionThresholdColor);
				renderer1.setSeriesShape(1, m_boxLegendShape);
				renderer1.setDrawBarOutline(false);
				renderer1.setMargin(0.2);
				// Per-source bar width, as in the single-plot branch.
				if (dataSource[i].size() > 1)
					dataSet1.setIntervalWidth(((Timestamp) ((Object[])dataSource[i].get(1))[0]).getTime()-((Timestamp) ((Object[])dataSource[i].get(0))[0]).getTime());
				overplot.setDataset(dataSet1);
				overplot.setRenderer(renderer1);
				
				
				EnhancedTableXYDataset dataSet2 = new EnhancedTableXYDataset();
				dataSet2.addSeries(ts[1]);
				
				if (dataSet1.getMaximalYValue()-dataSet1.getMinimalYValue() < epsilon && dataSet1.getMinimalYValue()<epsilon &&
						dataSet2.getMaximalYValue()-dataSet2.getMinimalYValue() < epsilon && dataSet2.getMinimalYValue()<epsilon) {
					if (units[0].equals(PctUnits)) yAxis.setUpperBound(100);
					else yAxis.setUpperBound(1);
					yAxis.setLowerBound(-0.01);
				}
				
				XYItemRenderer renderer2 = new StandardXYItemRenderer();
				renderer2.setSeriesPaint(0, baselineColor);
				renderer2.setSeriesShape(0, m_lineLegendShape);
				renderer2.setSeriesStroke(0, new BasicStroke(2.0F));
				overplot.setDataset(1, dataSet2);
				overplot.setRenderer(1, renderer2);
				overplot.setRangeGridlinePaint(new Color(187, 188, 189));
				overplot.setDomainGridlinePaint(new Color(187, 188, 189));
				overplot.setRangeGridlineStroke(new BasicStroke(0.0f));
				overplot.setDomainGridlineStroke(new BasicStroke(0.0f));
				plot.add(overplot, 1);
				plot.setGap(50);
			}
			
			chart = createChart(plot);
			plot.setInsets(new RectangleInsets(plot.getInsets().getTop() + 30, plot.getInsets().getLeft(), plot.getInsets().getBottom(), plot.getInsets().getRight()));
			chart.setTitle("");
			
			EnhancedLegend leg = (EnhancedLegend)chart.getLegend();
			if (dataSource.length == 2)
				leg.setLegendSeparator(m_exepTwoLegendSeparator);
			else leg.setLegendSeparator(m_exepThreeLegendSeparator);
		}
			
		return chart;
	}
	
	/**
	 * Same SUMMARY chart as createSummaryChartWithBaseline, flagged narrow on the FChart.
	 */
	public FChart createNarrowSummaryChartWithBaseline(ArrayList<?> dataSource,
													   String counterTitle,   
													   String baselineTitle,
													   String[] units)
	{
		ArrayList[] list = { dataSource };
		String[] str = { counterTitle, baselineTitle };
		FChart f = new FChart(list, str, null, null, false, FChart.SUMMARY, this, units);
		f.setNarrow(true);
		return f;
	}
	
	/**
	 * Stacks all series but the last as bars and draws the last as a 3-point line, all on one
	 * value axis. Column k+1 of each row feeds titles[k]. A positive max fixes the axis top at max
	 * + max/30, for example 300 gives 310, unless the flat-data fallback later replaces it.
	 */
	public JFreeChart createOvertimeJFreeChartBarAndLine(ArrayList<?>[] dataSource,
		    											String[] titles,  
		    											String[] units,
		    											boolean withDateAxis,
		    											double max,
		    											Color[] pallet) throws ChartException
	{
		if (dataSource == null)
			throw new ChartException("Error: dataSource is null");
		
		DateAxis horAxis = new EnhancedDateAxis(null);
		horAxis.setVerticalTickLabels(true);
		horAxis.setTickLabelInsets(m_insets);
		setDateFormatOverride(horAxis);
		horAxis.setTickLabelFont(m_axisFont);
		horAxis.setLowerMargin(0.01);
		horAxis.setUpperMargin(0.01);
		horAxis.setAutoTickUnitSelection(false);
		if (!withDateAxis)
			horAxis.setTickLabelsVisible(false);
		
		setTickUnit(horAxis, dataSource);
		
		JFreeChart chart = null;
		EnhancedNumberAxis rangeAxis = new EnhancedNumberAxis(units[0], true);
		rangeAxis.setLabelFont(m_axisFont);
		rangeAxis.setLabelInsets(new RectangleInsets(0, 4, 0, 2));
		rangeAxis.setTickLabelFont(m_axisFont);
		rangeAxis.setTickMarksVisible(false);
		rangeAxis.setTickLabelInsets(new RectangleInsets(2, 0, 2, 4));
		
		if (max > 0)
			rangeAxis.setUpperBound(max + max/30.0);

		EnhancedXYPlot plot = new EnhancedXYPlot(null, horAxis, rangeAxis, null);
		plot.getOutlineRectangle().setDrawRight(false);	
		plot.setFixedRangeAxisSpace(m_axisSpace);
		
		ArrayList data = dataSource[0];
		XYSeries[] ts = createXYSeries(data, titles);
		
		EnhancedTableXYDataset dataSet1 = new EnhancedTableXYDataset();
		StackedXYBarRenderer renderer1 = new StackedXYBarRenderer();
		// Repeated by the first pass of the loop below.
		renderer1.setSeriesPaint(0, pallet[0]);
		renderer1.setSeriesShape(0, m_boxLegendShape);
		renderer1.setDrawBarOutline(false);
		
		// Stops one short so the last series stays out of the bar stack.
		for (int i = 0; i < ts.length-1; ++i) {
			dataSet1.addSeries(ts[i]);
			renderer1.setSeriesPaint(i, pallet[i]);
			renderer1.setSeriesShape(i, m_boxLegendShape);
		}	
		
		renderer1.setMargin(0.2);

		// Bar width from the first two rows' time gap, as in the other bar charts.
		if (data.size() > 1)
			dataSet1.setIntervalWidth(((Timestamp) ((Object[])data.get(1))[0]).getTime()-((Timestamp) ((Object[])data.get(0))[0]).getTime());
		
		plot.setDataset(dataSet1);
		plot.setRenderer(renderer1);
		
		EnhancedTableXYDataset dataSet2 = new EnhancedTableXYDataset();
		// The last series alone forms the line dataset; with no mapping set it is drawn against
		// the same value axis as the bars.
		dataSet2.addSeries(ts[ts.length-1]);
		XYItemRenderer renderer2 = new StandardXYItemRenderer();
		// titles.length - 1 is the line's index, matching ts.length - 1.
		renderer2.setSeriesPaint(0, pallet[titles.length-1]);
		plot.setDataset(1, dataSet2);
		plot.setRenderer(1, renderer2);
		renderer2.setSeriesStroke(0, new BasicStroke(3.0f));
		renderer2.setSeriesShape(0, m_lineLegendShape);
		// The SpacerAxis only fills the right-hand slot; no dataset is mapped to it.
		plot.setRangeAxis(1, new SpacerAxis());
		
		// Runs after the max-based bound, so flat all-zero data replaces it with -0.01 to 1 or
		// 100.
		if (dataSet1.getMaximalYValue()-dataSet1.getMinimalYValue() < epsilon && dataSet1.getMinimalYValue()<epsilon &&
				dataSet2.getMaximalYValue()-dataSet2.getMinimalYValue() < epsilon && dataSet2.getMinimalYValue()<epsilon) {
			if (units[0].equals(PctUnits)) rangeAxis.setUpperBound(100);
			else rangeAxis.setUpperBound(1);
			rangeAxis.setLowerBound(-0.01);
		}
		
		plot.setRangeGridlinePaint(new Color(187, 188, 189));
		plot.setDomainGridlinePaint(new Color(187, 188, 189));
		plot.setRangeGridlineStroke(new BasicStroke(0.0f));
		plot.setDomainGridlineStroke(new BasicStroke(0.0f));

		chart = createChart(plot);
		return chart;
	}
	
	/**
	 * Bar chart over time built with createTimeSummarySeries, so only the first title receives
	 * points, from column 4 of each row. The rest appear in the legend with no bars. A positive
	 * max sets the axis top to max + max/30.
	 */
	public JFreeChart createOvertimeJFreeChartBar(ArrayList<?>[] dataSource,
		    									  String[] titles,  
		    									  String[] units,
		    									  boolean withDateAxis,
		    									  double max,
		    									  Color[] pallet) throws ChartException
	{
		
		if (dataSource == null)
			throw new ChartException("Error: dataSource is null");
		
		DateAxis horAxis = new EnhancedDateAxis(null);
		horAxis.setVerticalTickLabels(true);
		horAxis.setTickLabelInsets(m_insets);
		setDateFormatOverride(horAxis);
		horAxis.setTickLabelFont(m_axisFont);
		horAxis.setLowerMargin(0.01);
		horAxis.setUpperMargin(0.01);
		horAxis.setAutoTickUnitSelection(false);
		if (!withDateAxis)
			horAxis.setTickLabelsVisible(false);
		
		setTickUnit(horAxis, dataSource);
		
		JFreeChart chart = null;
		EnhancedNumberAxis rangeAxis = new EnhancedNumberAxis(units[0], true);
		rangeAxis.setLabelFont(m_axisFont);
		rangeAxis.setLabelInsets(new RectangleInsets(0, 4, 0, 2));
		rangeAxis.setTickLabelFont(m_axisFont);
		rangeAxis.setTickMarksVisible(false);
		rangeAxis.setTickLabelInsets(new RectangleInsets(2, 0, 2, 4));
		
		if (max > 0)
			rangeAxis.setUpperBound(max + max/30.0);
			
		EnhancedXYPlot plot = new EnhancedXYPlot(null, horAxis, rangeAxis, null);
		plot.getOutlineRectangle().setDrawRight(false);
		plot.setFixedRangeAxisSpace(m_axisSpace);
		
		XYSeries[] ts = null;
		ts = createTimeSummarySeries(dataSource[0], titles);
		ArrayList data = dataSource[0];

		EnhancedTableXYDataset dataSet1 = new EnhancedTableXYDataset();
		StackedXYBarRenderer renderer1 = new StackedXYBarRenderer();
		renderer1.setSeriesPaint(0, pallet[0]);
		renderer1.setSeriesShape(0, m_boxLegendShape);
		renderer1.setDrawBarOutline(false);
		// Adds every titled series, including the empty ones, so each still gets a colour and
		// legend swatch.
		for (int i = 0; i < ts.length; ++i) {
			dataSet1.addSeries(ts[i]);
			renderer1.setSeriesPaint(i, pallet[i]);
			renderer1.setSeriesShape(i, m_boxLegendShape);
		}
		
		renderer1.setMargin(0.2);
		
		if (data.size() > 1)
			dataSet1.setIntervalWidth(((Timestamp) ((Object[])data.get(1))[0]).getTime()-((Timestamp) ((Object[])data.get(0))[0]).getTime());
		plot.setDataset(dataSet1);
		plot.setRenderer(renderer1);
		plot.setRangeAxis(1, new SpacerAxis());
		plot.setRangeGridlinePaint(new Color(187, 188, 189));
		plot.setDomainGridlinePaint(new Color(187, 188, 189));
		plot.setRangeGridlineStroke(new BasicStroke(0.0f));
		plot.setDomainGridlineStroke(new BasicStroke(0.0f));
		chart = createChart(plot);
		return chart;
	}
	
	public FChart createOvertimeBarChartWithBaseline(ArrayList<?> dataSource,
			   										 String counterTitle,
			   										 String baselineTitle,
			   										 boolean withDateAxis,
			   										 String[] units)
	{
		ArrayList[] list = {dataSource};
		String[] str = { counterTitle, baselineTitle };
		// Both bar factories share the OVERTIME_BAR type; with a baseline the legend array has two
		// titles.
		return new FChart(list, str, null, null, withDateAxis, FChart.OVERTIME_BAR, this, units);
	}

	public FChart createOvertimeBarChart(ArrayList<?> dataSource,
			 							 String counterTitle,
			 							 String baselineTitle,
			 							 boolean withDateAxis,
			 							 String[] units)
	{
		ArrayList[] list = { dataSource };
		String[] str = { counterTitle };
		return new FChart(list, str, null, null, withDateAxis, FChart.OVERTIME_BAR, this, units);
	}

	public FChart createOvertimeChartWithBaseline(ArrayList<?> dataSource,
								    			  String counterTitle,   
								    			  String baselineTitle,
								    			  boolean withDateAxis,
								    			  String[] units)
	{
		ArrayList[] list = { dataSource };
		String[] str = { counterTitle, baselineTitle };
		return new FChart(list, str, null, null, withDateAxis, FChart.OVERTIME, this, units);
	}
	
	/**
	 * Threshold chart over time; max is kept on the FChart for the axis top.
	 */
	public FChart createOvertimeChartWithThreshold(ArrayList<?> dataSource,
												   String[] titles,
												   boolean withDateAxis,
												   double max,
												   String[] units)
	{
		ArrayList[] list = { dataSource };
		FChart f = new FChart(list, titles, null, null, withDateAxis, FChart.THRESHOLD, this, units);
		f.setMax(max);
		return f;
	}
	
	/**
	 * TimeSeries version of createOvertimeJFreeChartBarAndLine: all but the last series are filled
	 * areas on dataset 0 and the last is a 3-point line on dataset 1. Timestamps are truncated to
	 * hours or days by createTimeSeries.
	 */
	public JFreeChart createOvertimeJFreeChartAreaAndLine(ArrayList<?>[] dataSource,
			    										  String[] titles,  
			    										  String[] units,
			    										  boolean withDateAxis,
			    										  double max,
			    										  Color[] pallet) throws ChartException
	{
		if (dataSource == null)
			throw new ChartException("Error: dataSource is null");

		DateAxis horAxis = new EnhancedDateAxis(null);
		horAxis.setVerticalTickLabels(true);
		horAxis.setTickLabelInsets(m_insets);
		setDateFormatOverride(horAxis);
		horAxis.setTickLabelFont(m_axisFont);
		horAxis.setLowerMargin(0.01);
		horAxis.setUpperMargin(0.01);
		if (!withDateAxis)
			horAxis.setTickLabelsVisible(false);
		
		JFreeChart chart = null;
		TimeSeries[] ts = null;
		
		EnhancedNumberAxis rangeAxis = new EnhancedNumberAxis(units[0], true);
		rangeAxis.setLabelFont(m_axisFont);
		rangeAxis.setLabelInsets(new RectangleInsets(0, 4, 0, 2));
		rangeAxis.setTickLabelFont(m_axisFont);
		rangeAxis.setTickMarksVisible(false);
		rangeAxis.setTickLabelInsets(new RectangleInsets(2, 0, 2, 4));
		
		if (max > 0)
			rangeAxis.setUpperBound(max + max/30.0);
		
		EnhancedXYPlot plot = new EnhancedXYPlot(null, horAxis, rangeAxis, null);

		plot.getOutlineRectangle().setDrawRight(false);	
		plot.setFixedRangeAxisSpace(m_axisSpace);
		
		ts = createTimeSeries(dataSource[0], titles);
		
		EnhancedTimeSeriesCollection dataSet1 = new EnhancedTimeSeriesCollection(ts[0]);
		XYAreaRenderer renderer1 = new XYAreaRenderer();
		renderer1.setSeriesPaint(0, pallet[0]);
		renderer1.setSeriesShape(0, m_boxLegendShape); 
		// Starts at 1 because ts[0] seeded the collection, and stops before the last series, which
		// becomes the line.
		for (int i = 1; i < ts.length-1; ++i) {
			dataSet1.addSeries(ts[i]);
			renderer1.setSeriesPaint(i, pallet[i]);
			renderer1.setSeriesShape(i, m_boxLegendShape);
		}
		
		plot.setDataset(dataSet1);
		plot.setRenderer(renderer1);
		
		EnhancedTimeSeriesCollection dataSet2 = new EnhancedTimeSeriesCollection(ts[ts.length-1]);
		XYItemRenderer renderer2 = new StandardXYItemRenderer();
		
		// The line takes the palette entry at the last title's index.
		renderer2.setSeriesPaint(0, pallet[titles.length-1]);
		renderer2.setSeriesStroke(0, new BasicStroke(3.0f));		
		
		plot.setDataset(1, dataSet2);
		plot.setRenderer(1, renderer2);
		renderer2.setSeriesShape(0, m_lineLegendShape);
		plot.setRangeAxis(1, new SpacerAxis());
			
		if (dataSet1.getMaximalYValue()-dataSet1.getMinimalYValue() < epsilon && dataSet1.getMinimalYValue()<epsilon && 
				dataSet2.getMaximalYValue()-dataSet2.getMinimalYValue() < epsilon && dataSet2.getMinimalYValue()<epsilon) {
			if (units[0].equals(PctUnits)) rangeAxis.setUpperBound(100);
			else rangeAxis.setUpperBound(1);
			rangeAxis.setLowerBound(-0.01);
		}
		
		plot.setRangeGridlinePaint(new Color(187, 188, 189));
		plot.setDomainGridlinePaint(new Color(187, 188, 189));
		plot.setRangeGridlineStroke(new BasicStroke(0.0f));
		plot.setDomainGridlineStroke(new BasicStroke(0.0f));
		chart = createChart(plot);
		
		return chart;
	}
	
	/**
	 * Statistics chart over time; autoTicks picks between the two chart types, and the right
	 * source is included only when it is non-empty.
	 */
	public FChart createStatisticsOvertimeChart(ArrayList<?> leftDataSource,
			   									ArrayList<?> rightDataSource,
			   									String[] leftLegend,
			   									String[] rightLegend,
			   									boolean withDateAxis,
			   									String[] units,
			   									boolean autoTicks)
	{
		ArrayList[] list = null;
		if (rightDataSource != null && rightDataSource.size() > 0 ) {
			ArrayList[] lst = { leftDataSource, rightDataSource };
			list = lst;
		} else {
			ArrayList[] lst = { leftDataSource };
			list = lst;
		}
			
		return new FChart(list, leftLegend, rightLegend, null, withDateAxis, autoTicks ? FChart.OVERTIME_STATISTIC_AUTO : FChart.OVERTIME_STATISTIC, this, units);
	}
	
	/**
	 * Draws left series as lines on the left axis and, when a second source exists, right series
	 * as lines on a right axis scaled to that data. Strokes, when given, must cover every left and
	 * right series in order; null gives 3-point lines. Left series use palette entries from 0,
	 * right series continue after them.
	 */
	public JFreeChart createStatisticsOvertimeJFreeChart(ArrayList<?>[] dataSource,
			    											String[] leftLegend,
			    											String[] rightLegend,
			    											String[] units,
			    											boolean withDateAxis,
			    											Color[] defaultPallete,
			    											Stroke[] strokes,
			    											boolean autoTicks) throws ChartException
	{
		if (dataSource == null)
			throw new ChartException("Error: dataSource is null");
		
		DateAxis horAxis = new EnhancedDateAxis(null);
		horAxis.setVerticalTickLabels(true);
		horAxis.setTickLabelInsets(m_insets);
		setDateFormatOverride(horAxis);
		horAxis.setTickLabelFont(m_axisFont);
		if (autoTicks) {
			horAxis.setLowerMargin(0.01);
			horAxis.setUpperMargin(0.01);
		} else {
			// Same half-interval padding as the event chart: 21 rows give 0.01 + 1/40 = 0.035 per
			// side.
			double margin = 0.01+(double)1/(2*Math.max(1, dataSource[0].size()-1));
			horAxis.setLowerMargin(margin);
			horAxis.setUpperMargin(margin);
			horAxis.setAutoTickUnitSelection(false);
			setTickUnit(horAxis, dataSource);
		}
			
		// Checked after the tick setup, so hidden labels still leave the tick spacing set.
		if (!withDateAxis)
			horAxis.setTickLabelsVisible(false);
		
		ValueAxis valaxis1 = new EnhancedNumberAxis(units[0], true);
		valaxis1.setLabelFont(m_axisFont);
		valaxis1.setLabelInsets(new RectangleInsets(0, 4, 0, 2));
		valaxis1.setTickLabelFont(m_axisFont);
		valaxis1.setTickMarksVisible(false);
		
		ValueAxis valaxis2 = null;
		if (dataSource.length > 1) {
			valaxis2 = new EnhancedNumberAxis(units[1], true);
			valaxis2.setLabelFont(m_axisFont);
			valaxis2.setLabelInsets(new RectangleInsets(0, 2, 0, 0));
			valaxis2.setTickLabelFont(m_axisFont);
			valaxis2.setTickMarksVisible(false);
		}
		
		JFreeChart chart = null;
		TimeSeries ts1[] = null;
		TimeSeries ts2[] = null;
		
		if (dataSource.length == 1)
			ts1 = createTimeSeries(dataSource[0], leftLegend);
		else {
			ts1 = createTimeSeries(dataSource[0], leftLegend);
			ts2 = createTimeSeries(dataSource[1], rightLegend);
		}
		
		EnhancedTimeSeriesCollection dataSet1 = null;
		EnhancedTimeSeriesCollection dataSet2 = null;
		
		XYItemRenderer renderer1 = new StandardXYItemRenderer();
		dataSet1 = new EnhancedTimeSeriesCollection(ts1[0]);
		renderer1.setSeriesPaint(0, defaultPallete[0]);
		renderer1.setSeriesShape(0, m_lineLegendShape);
		if (strokes == null)
			renderer1.setSeriesStroke(0, new BasicStroke(3.0f));
		else renderer1.setSeriesStroke(0, strokes[0]);
		for (int i = 1; i < ts1.length; ++i) {
			dataSet1.addSeries(ts1[i]);
			renderer1.setSeriesPaint(i, defaultPallete[i]);
			renderer1.setSeriesShape(i, m_lineLegendShape);
			if (strokes == null)
				renderer1.setSeriesStroke(i, new BasicStroke(3.0f));
			else renderer1.setSeriesStroke(i, strokes[i]);
		}
				
		if (dataSet1.getMaximalYValue()-dataSet1.getMinimalYValue()<epsilon && dataSet1.getMinimalYValue()<epsilon) {
			if (units[0].equals(PctUnits)) valaxis1.setUpperBound(100);
			else valaxis1.setUpperBound(1);
			valaxis1.setLowerBound(-0.01);
		}
		
		EnhancedXYPlot plot = new EnhancedXYPlot(dataSet1, horAxis, valaxis1, renderer1);
		plot.setFixedRangeAxisSpace(m_axisSpace);
		plot.getRangeAxis().setTickLabelInsets(new RectangleInsets(2, 0, 2, 4));
		if (dataSource.length > 1) {
			XYItemRenderer renderer2 = new StandardXYItemRenderer();
			dataSet2 = new EnhancedTimeSeriesCollection(ts2[0]);
			// Right series use the palette and stroke entries after the left ones, offset by
			// ts1.length.
			renderer2.setSeriesPaint(0, defaultPallete[ts1.length]);
			renderer2.setSeriesShape(0, m_lineLegendShape);
			if (strokes == null)
				renderer2.setSeriesStroke(0, new BasicStroke(3.0f));
			else renderer2.setSeriesStroke(0, strokes[ts1.length]);
			
			for (int j = 1;  j < ts2.length; ++j) {
				dataSet2.addSeries(ts2[j]);
				renderer2.setSeriesPaint(j, defaultPallete[j+ts1.length]);
				renderer2.setSeriesShape(j, m_lineLegendShape);
				if (strokes == null)
					renderer2.setSeriesStroke(j, new BasicStroke(3.0f));
				else renderer2.setSeriesStroke(j, strokes[j+ts1.length]);
			}
				
			plot.setDataset(1, dataSet2);
			plot.setRangeAxis(1, valaxis2);
			plot.setRenderer(1, renderer2);
			plot.mapDatasetToRangeAxis(1,1);
			// REVERSE draws higher-indexed datasets first, so the left lines are painted over the
			// right ones.
			plot.setDatasetRenderingOrder(DatasetRenderingOrder.REVERSE);
			// The right axis fits the right data: with a maximum of 80 and an upper margin m, the
			// top is 80 + 80·m. The bottom is the minimum minus minimum·m.
			double max = dataSet2.getMaximalYValue();
			double min = dataSet2.getMinimalYValue();
			plot.getRangeAxis(1).setUpperBound(max + max * plot.getRangeAxis(1).getUpperMargin());
			plot.getRangeAxis(1).setLowerBound(min - min * plot.getRangeAxis(1).getLowerMargin());
		} else plot.getOutlineRectangle().setDrawRight(false);
		
		plot.setRangeGridlinePaint(new Color(187, 188, 189));
		plot.setDomainGridlinePaint(new Color(187, 188, 189));
		plot.setRangeGridlineStroke(new BasicStroke(0.0f));
		plot.setDomainGridlineStroke(new BasicStroke(0.0f));
		
		chart = createChart(plot);
		
		return chart;
	}
	
	/**
	 * Scalability chart over time; both sources are always passed, even when the right one is
	 * empty.
	 */
	public FChart createScalabilityOvertimeChart(ArrayList<?> leftDataSource,
			   									ArrayList<?> rightDataSource,
			   									String[] leftLegend,
			   									String[] rightLegend,
			   									boolean withDateAxis,
			   									String[] units)
	{
		ArrayList[] list = null;
		
		list = new ArrayList[] { leftDataSource, rightDataSource };
		return new FChart(list, leftLegend, rightLegend, null, withDateAxis, FChart.OVERTIME_SCALABILITY, this, units);
	}
	
	/**
	 * Stacks the left source as bars on the left axis and draws the right source as 3-point lines
	 * on a right axis fitted to its data. Exactly two sources are required. Tick spacing follows
	 * the summary level and the size of dataSource[0].
	 */
	public JFreeChart createScalabilityOvertimeJFreeChart(ArrayList<?>[] dataSource,
			    											String[] leftLegend,
			    											String[] rightLegend,
			    											String[] units,
			    											boolean withDateAxis,
			    											Color[] defaultPallete) throws ChartException
	{
		if (dataSource == null || (dataSource.length != 2))
			throw new ChartException("Error: dataSource is not valid");
		
		DateAxis horAxis = new EnhancedDateAxis(null);
		horAxis.setVerticalTickLabels(true);
		horAxis.setTickLabelInsets(m_insets);
		setDateFormatOverride(horAxis);
		horAxis.setTickLabelFont(m_axisFont);
		horAxis.setLowerMargin(0.01);
		horAxis.setUpperMargin(0.01);
		horAxis.setAutoTickUnitSelection(false);
		setTickUnit(horAxis, dataSource);
		
		if (!withDateAxis)
			horAxis.setTickLabelsVisible(false);
		
		ValueAxis valaxis1 = new EnhancedNumberAxis(units[0], true);
		valaxis1.setLabelFont(m_axisFont);
		valaxis1.setLabelInsets(new RectangleInsets(0, 4, 0, 2));
		valaxis1.setTickLabelFont(m_axisFont);
		valaxis1.setTickMarksVisible(false);
		
		ValueAxis valaxis2 = null;
		valaxis2 = new EnhancedNumberAxis(units[1], true);
		valaxis2.setLabelFont(m_axisFont);
		valaxis2.setLabelInsets(new RectangleInsets(0, 2, 0, 0));
		valaxis2.setTickLabelFont(m_axisFont);
		valaxis2.setTickMarksVisible(false);
		
		JFreeChart chart = null;
		XYSeries ts1[] = null;
		XYSeries ts2[] = null;
		
		ts1 = createXYSeries(dataSource[0], leftLegend);
		ts2 = createXYSeries(dataSource[1], rightLegend);
		
		EnhancedTableXYDataset dataSet1 = null;
		EnhancedTableXYDataset dataSet2 = null;
		
		StackedXYBarRenderer renderer1 = new StackedXYBarRenderer();
		dataSet1 = new EnhancedTableXYDataset();
		for (int i = 0; i < ts1.length; ++i) {
			dataSet1.addSeries(ts1[i]);
			renderer1.setSeriesPaint(i, defaultPallete[i]);
			renderer1.setSeriesShape(i, m_boxLegendShape);
		}
		renderer1.setDrawBarOutline(false);
		renderer1.setMargin(0.2);
		
		// Bar width from the left source's first two row times.
		if (dataSource[0].size() > 1)
			dataSet1.setIntervalWidth(((Timestamp) ((Object[])dataSource[0].get(1))[0]).getTime()-((Timestamp) ((Object[])dataSource[0].get(0))[0]).getTime());
		
		if (dataSet1.getMaximalYValue()-dataSet1.getMinimalYValue()<epsilon && dataSet1.getMinimalYValue()<epsilon) {
			if (units[0].equals(PctUnits)) valaxis1.setUpperBound(100);
			else valaxis1.setUpperBound(1);
			valaxis1.setLowerBound(-0.01);
		}
		
		EnhancedXYPlot plot = new EnhancedXYPlot(dataSet1, horAxis, valaxis1, renderer1);
		plot.setFixedRangeAxisSpace(m_axisSpace);
		plot.getRangeAxis().setTickLabelInsets(new RectangleInsets(2, 0, 2, 4));
		XYItemRenderer renderer2 = new StandardXYItemRenderer();
		dataSet2 = new EnhancedTableXYDataset();

		for (int j = 0;  j < ts2.length; ++j) {
			dataSet2.addSeries(ts2[j]);
			// Right series colours follow the left ones, offset by ts1.length.
			renderer2.setSeriesPaint(j, defaultPallete[j+ts1.length]);
			renderer2.setSeriesShape(j, m_lineLegendShape);
			renderer2.setSeriesStroke(j, new BasicStroke(3.0f));		
		}
				
		plot.setDataset(1, dataSet2);
		plot.setRangeAxis(1, valaxis2);
		plot.setRenderer(1, renderer2);
		plot.mapDatasetToRangeAxis(1,1);
		// Fits the right axis to the line data, padded by the axis margins as in the statistics
		// chart.
		double max = dataSet2.getMaximalYValue();
		double min = dataSet2.getMinimalYValue();
		plot.getRangeAxis(1).setUpperBound(max + max * plot.getRangeAxis(1).getUpperMargin());
		plot.getRangeAxis(1).setLowerBound(min - min * plot.getRangeAxis(1).getLowerMargin());
		
		plot.setRangeGridlinePaint(new Color(187, 188, 189));
		plot.setDomainGridlinePaint(new Color(187, 188, 189));
		plot.setRangeGridlineStroke(new BasicStroke(0.0f));
		plot.setDomainGridlineStroke(new BasicStroke(0.0f));
		
		chart = createChart(plot);
		return chart;
	}
	
	/**
	 * Statistics summary per entity; the second slot is null when the right source is null or
	 * empty, so the list always has two entries.
	 */
	public FChart createStatisticsSummaryChart(ArrayList<?> leftDataSource,
										   	   ArrayList<?> rightDataSource,
										   	   String[] leftLegend,
										   	   String[] rightLegend,
										   	   String[] units)
	{
		ArrayList[] list = { leftDataSource, rightDataSource != null && rightDataSource.size() != 0 ? rightDataSource : null };

		return new FChart(list, leftLegend, rightLegend, null, false, FChart.SUMMARY_STATISTIC, this, units);
	}
	
	/**
	 * Draws left values as grouped bars per entity and, when dataSource[1] is non-null, right
	 * values as lines with markers on a second axis. Rows are the entity name followed by Double
	 * values; value j goes to leftLegend[j-1] or rightLegend[j-1]. Unlike the breakdown summary,
	 * no legend length check is made here.
	 */
	public JFreeChart createStatisticsSummaryJFreeChart(ArrayList<?>[] dataSource,
			      										String[] leftLegend,
			      										String[] rightLegend,
			      										String[] units,
			      										Color[] defaultPallete) throws ChartException
	{

		if (dataSource == null)
			throw new ChartException("Error: dataSource is null");
		
		EnhancedCategoryDataset dataset1 = new EnhancedCategoryDataset();
		EnhancedCategoryDataset dataset2 = null;
			
		for( int i=0; i < dataSource[0].size(); i++ ) {
			Object[] obj = (Object[]) dataSource[0].get(i);
			String entityName = (String)obj[0];
			for(int j=1; j<obj.length; j++ ) {
				double counterValue = ((Double)obj[j]).doubleValue();
				dataset1.addValue(counterValue, leftLegend[j-1], entityName);
			}
		}

		// The array has at least two entries here; a null second slot means no right data.
		if (dataSource[1] != null) {
			dataset2 = new EnhancedCategoryDataset();
			for( int g=0; g < dataSource[1].size(); g++ ) {
				Object[] obj = (Object[]) dataSource[1].get(g);
				String entityName = (String)obj[0];
				for(int t=1; t<obj.length; t++ ) {
					double counterValue = ((Double)obj[t]).doubleValue();
					dataset2.addValue(counterValue, rightLegend[t-1], entityName);
				}
			}
		}
		
		BarRenderer renderer1 = new BarRenderer();
		renderer1.setDrawBarOutline(false);
		// Zero item margin makes the bars of one entity touch.
		renderer1.setItemMargin(0.0);
		LineAndShapeRenderer renderer2 = null;
		
		CategoryAxis cataxis = new CategoryAxis("");
		cataxis.setTickLabelFont(m_axisFont);
		ValueAxis valaxis = new EnhancedNumberAxis(units[0], true);
		valaxis.setLabelFont(m_axisFont);
		valaxis.setLabelInsets(new RectangleInsets(0, 4, 0, 2));
		valaxis.setTickLabelFont(m_axisFont);
		valaxis.setTickMarksVisible(false);
		valaxis.setTickLabelInsets(new RectangleInsets(2, 0, 2, 4));
		if (dataset1.getMaximalYValue()-dataset1.getMinimalYValue()<epsilon && dataset1.getMinimalYValue()<epsilon) {
			if (units[0].equals(PctUnits)) valaxis.setUpperBound(100);
			else valaxis.setUpperBound(1);
			valaxis.setLowerBound(-0.01);
		}
		
		for (int k = 0; k < dataset1.getRowCount(); ++k) {
			renderer1.setSeriesPaint(k, defaultPallete[k]);
			renderer1.setSeriesShape(k, m_boxLegendShape);
		}
		EnhancedCategoryPlot plot = new EnhancedCategoryPlot(dataset1, cataxis, valaxis, renderer1);
		if (dataSource[1] != null) {
			// Draws both lines and markers for the right series.
			renderer2 = new LineAndShapeRenderer(true, true);
			renderer2.setSeriesStroke(0, new BasicStroke(3.0f));
			ValueAxis valaxis2 = new EnhancedNumberAxis(units[1], true);
			valaxis2.setLabelFont(m_axisFont);
			valaxis2.setLabelInsets(new RectangleInsets(0, 2, 0, 0));
			valaxis2.setTickLabelFont(m_axisFont);
			valaxis2.setTickMarksVisible(false);
			if (dataset2.getMaximalYValue()-dataset2.getMinimalYValue()<epsilon && dataset2.getMinimalYValue()<epsilon) {
				// This fallback also reads units[0], not the right axis's unit.
				if (units[0].equals(PctUnits)) valaxis2.setUpperBound(100);
				else valaxis2.setUpperBound(1);
				valaxis2.setLowerBound(-0.01);
			}
			plot.setDataset(1, dataset2);
			plot.setRangeAxis(1,valaxis2);
			plot.setRenderer(1, renderer2);

			// Ties the line dataset to the right axis.
			plot.mapDatasetToRangeAxis(1,1);
			// FORWARD paints dataset 0 first, so the lines appear over the bars.
			plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
			for (int b = 0; b < plot.getDataset(1).getRowCount(); ++b) {
				// Right series colours start right after the left legend's entries.
				plot.getRenderer(1).setSeriesPaint(b, defaultPallete[leftLegend.length+b]);
			}
		} else plot.getOutlineRectangle().setDrawRight(false);

		plot.setRangeGridlinePaint(new Color(187, 188, 189));
		plot.setDomainGridlinePaint(new Color(187, 188, 189));
		plot.setRangeGridlineStroke(new BasicStroke(0.0f));
		plot.setDomainGridlineStroke(new BasicStroke(0.0f));
		
		JFreeChart chart = createChart(plot);
		EnhancedLegend leg = (EnhancedLegend)chart.getLegend();
		leg.setLegendSeparator(m_summaryLegendSeparator);
		return chart;
	}
		
	/**
	 * Grouped-bar balancing chart, one bar per title for each row.
	 */
	public FChart createSummaryBalancingChart(ArrayList<?> dataSource,
			  						 		  String[] titles,
			  						 		  String[] units)
	{
		ArrayList[] list = { dataSource };
		return new FChart(list, titles, null, null, false, FChart.SUMMARY_BALANCING, this, units);
	}
	
	/**
	 * One group of bars per row, named by obj[0], with one bar per title. Each row needs at least
	 * titles.length + 1 slots, since slots 1 to titles.length are always read. A null slot becomes
	 * a zero-height bar instead of being skipped.
	 */
	public JFreeChart createSummaryBalancingChartJFreeChart(ArrayList<?>[] dataSource,
									                        String[] titles,
									                        String[] units,
	   													    Color[] defaultPallete) throws ChartException
	{

		if (dataSource == null)
			throw new ChartException("Error: dataSource is null");
	
		EnhancedCategoryDataset dataset = new EnhancedCategoryDataset();
		
		for (int i = 0; i < dataSource[0].size(); i ++) {
			Object[] obj = (Object[]) dataSource[0].get(i);
			String counterName = (String)obj[0];
			for (int j = 1; j <= titles.length; ++j) {
				if (obj[j] != null) {
					double value = ((Double)obj[j]).doubleValue();
					dataset.addValue(value, titles[j-1], counterName);
				}
				else dataset.addValue(0, titles[j-1], counterName);
			}
		}
		
		CategoryAxis cataxis = new CategoryAxis("");
		cataxis.setTickLabelFont(m_axisFont);
		ValueAxis valaxis = new EnhancedNumberAxis(units[0]);
		valaxis.setLabelFont(m_axisFont);
		valaxis.setLabelInsets(new RectangleInsets(0, 4, 0, 2));
		valaxis.setTickLabelFont(m_axisFont);
		valaxis.setTickMarksVisible(false);
		valaxis.setTickLabelInsets(new RectangleInsets(2, 0, 2, 4));
		if (dataset.getMaximalYValue()-dataset.getMinimalYValue()<epsilon && dataset.getMinimalYValue()<epsilon) {
			if (units[0].equals(PctUnits)) valaxis.setUpperBound(100);
			else valaxis.setUpperBound(1);
			valaxis.setLowerBound(-0.01);
		}
		
		BarRenderer renderer = new BarRenderer();
		renderer.setDrawBarOutline(false);
		// Colours follow the titles, not the dataset, so the palette needs one entry per title.
		for (int i = 0; i < titles.length; ++i) {
			renderer.setSeriesPaint(i, defaultPallete[i]);
			renderer.setSeriesShape(i, m_boxLegendShape);
		}
		renderer.setItemMargin(0.0);
			
		EnhancedCategoryPlot plot = new EnhancedCategoryPlot(dataset, cataxis, valaxis, renderer);
		
		plot.getOutlineRectangle().setDrawRight(false);
		plot.setRangeGridlinePaint(new Color(187, 188, 189));
		plot.setDomainGridlinePaint(new Color(187, 188, 189));
		plot.setRangeGridlineStroke(new BasicStroke(0.0f));
		plot.setDomainGridlineStroke(new BasicStroke(0.0f));
		
		JFreeChart chart = createChart(plot);
		EnhancedLegend leg = (EnhancedLegend)chart.getLegend();
		leg.setLegendSeparator(m_summaryLegendSeparator);
		return chart;
	}
	
	/**
	 * Counter and baseline titles become the two series of a SUMMARY chart.
	 */
	public FChart createSummaryChartWithBaseline(ArrayList<?> dataSource,
			   									 String counterTitle,   
			   									 String baselineTitle,
			   									 String[] units)
	{
		ArrayList[] list = { dataSource };
		String[] str = {counterTitle, baselineTitle};
		return new FChart(list, str, null, null, false, FChart.SUMMARY, this, units);
	}

	/**
	 * Summary with a threshold line; the legend is passed through as it stands.
	 */
	public FChart createSummaryChartWithThreshold(ArrayList<?> dataSource,
												  String[] legend,
												  String[] units)
	{
		ArrayList[] list = { dataSource };
		return new FChart(list, legend, null, null, false, FChart.SUMMARY_THRESHOLD, this, units);
	}
	
		/**
		 * Takes a single row list. All value slots but the last are stacked bars per entity under
		 * legend[j-1]; the last slot forms a threshold line labelled by the last legend entry.
		 * Each row needs at least two values to fill both datasets.
		 */
		public JFreeChart createSummaryChartWithThresholdJFreeChart(ArrayList<?> dataSource,
													            String legend[],
													            String[] units,
													            Color [] defaultPallete, Stroke[] strokes) throws ChartException
	{


	if (dataSource == null)
		throw new ChartException("Error: dataSource is null");

	
	EnhancedCategoryDataset dataset1 = new EnhancedCategoryDataset();
	EnhancedCategoryDataset dataset2 = new EnhancedCategoryDataset();
	
	for( int i=0; i < dataSource.size(); i++ ) {
		Object[] obj = (Object[]) dataSource.get(i);
		String entityName = (String)obj[0];
		// Stops before the last slot, which feeds the line.
		for(int j=1; j<obj.length-1; j++ ) {
			double counterValue = ((Double)obj[j]).doubleValue();
			dataset1.addValue(counterValue, legend[j-1], entityName);
		}
		double counterValue = ((Double)obj[obj.length-1]).doubleValue();
		dataset2.addValue(counterValue, legend[legend.length-1], entityName);
	}
	
	
	StackedBarRenderer renderer1 = new StackedBarRenderer();
	renderer1.setDrawBarOutline(false);
	CategoryAxis cataxis = new CategoryAxis("");
	cataxis.setTickLabelFont(m_axisFont);
	ValueAxis valaxis = new EnhancedNumberAxis(units[0]);
	valaxis.setLabelFont(m_axisFont);
	valaxis.setLabelInsets(new RectangleInsets(0, 4, 0, 2));
	valaxis.setTickLabelFont(m_axisFont);
	valaxis.setTickMarksVisible(false);
	valaxis.setTickLabelInsets(new RectangleInsets(2, 0, 2, 4));
		
	// Only the bar data is tested, so a non-zero threshold line does not prevent the fallback
	// range.
	if (dataset1.getMaximalYValue()-dataset1.getMinimalYValue()<epsilon && dataset1.getMinimalYValue()<epsilon) {
		if (units[0].equals(PctUnits)) valaxis.setUpperBound(100);
		else valaxis.setUpperBound(1);
		valaxis.setLowerBound(-0.01);
	}
	for (int k = 0; k < dataset1.getRowCount(); ++k) {
		renderer1.setSeriesPaint(k, defaultPallete[k]);
		renderer1.setSeriesShape(k, m_boxLegendShape);
	}
	// Created empty and filled in separately so the bar dataset and renderer sit at index 0.
	EnhancedCategoryPlot plot = new EnhancedCategoryPlot(null, cataxis, valaxis, null);
	plot.setDataset(dataset1);
	plot.setRenderer(renderer1);
	
	// Line without markers.
	LineAndShapeRenderer renderer2 = new LineAndShapeRenderer(true, false);
	
	renderer2.setSeriesPaint(0, defaultPallete[legend.length-1]);
	renderer2.setSeriesShape(0, m_lineLegendShape);
	// Only strokes[0] is read, for the single threshold line.
	if (strokes == null)
		renderer2.setSeriesStroke(0, new BasicStroke(3.0f));
	else renderer2.setSeriesStroke(0, strokes[0]);
		
	// No axis mapping is set, so the line is drawn against the same value axis as the bars.
	plot.setDataset(1, dataset2);
	plot.setRenderer(1, renderer2);
	
	plot.setRangeGridlinePaint(new Color(187, 188, 189));
	plot.setDomainGridlinePaint(new Color(187, 188, 189));
	plot.setRangeGridlineStroke(new BasicStroke(0.0f));
	plot.setDomainGridlineStroke(new BasicStroke(0.0f));
			
	JFreeChart chart = createChart(plot);
	EnhancedLegend leg = (EnhancedLegend)chart.getLegend();
	leg.setLegendSeparator(m_summaryLegendSeparator);
	return chart;
	}

	
	/**
	 * Two bars per entity, counter and baseline, taken from row slots 1 and 2 as Doubles. narrow
	 * moves the legend to the bottom without a separator; otherwise the summary separator is used.
	 */
	public JFreeChart createSummaryJFreeChartWithBaseline(ArrayList<?>[] dataSource,
												          String[] titles,  
												          String[] units,
												          Color counterColor,
												          Color baselineColor,
												          boolean narrow) throws ChartException
	{
		if (dataSource == null)
			throw new ChartException("Error: dataSource is null");
		
		EnhancedCategoryDataset dataset = new EnhancedCategoryDataset();
		
		for( int i=0; i < dataSource[0].size(); i++ ) {
			Object[] obj = (Object[]) dataSource[0].get(i);
			String counterName = (String)obj[0];
			double counterValue = ((Double)obj[1]).doubleValue();
			double baselineValue = ((Double)obj[2]).doubleValue();
			
			dataset.addValue(counterValue, titles[0], counterName );
			dataset.addValue(baselineValue, titles[1], counterName);
		}
		
		CategoryAxis cataxis = new CategoryAxis("");
		cataxis.setTickLabelFont(m_axisFont);
		ValueAxis valaxis = new EnhancedNumberAxis(units[0]);
		valaxis.setLabelFont(m_axisFont);
		valaxis.setLabelInsets(new RectangleInsets(0, 4, 0, 2));
		valaxis.setTickLabelFont(m_axisFont);
		valaxis.setTickMarksVisible(false);
		valaxis.setTickLabelInsets(new RectangleInsets(2, 0, 2, 4));
		if (dataset.getMaximalYValue()-dataset.getMinimalYValue()<epsilon && dataset.getMinimalYValue()<epsilon) {
			if (units[0].equals(PctUnits)) valaxis.setUpperBound(100);
			else valaxis.setUpperBound(1);
			valaxis.setLowerBound(-0.01);
		}
		
		BarRenderer renderer = new BarRenderer();
		renderer.setDrawBarOutline(false);
		renderer.setSeriesPaint(0, counterColor);
		renderer.setSeriesPaint(1, baselineColor);
		renderer.setSeriesShape(0, m_boxLegendShape);
		renderer.setSeriesShape(1, m_boxLegendShape);
		// Counter and baseline bars of one entity touch each other.
		renderer.setItemMargin(0.0);
		
		EnhancedCategoryPlot plot = new EnhancedCategoryPlot(dataset, cataxis, valaxis, renderer);
		plot.getOutlineRectangle().setDrawRight(false);
		plot.setRangeGridlinePaint(new Color(187, 188, 189));
		plot.setDomainGridlinePaint(new Color(187, 188, 189));
		plot.setRangeGridlineStroke(new BasicStroke(0.0f));
		plot.setDomainGridlineStroke(new BasicStroke(0.0f));  
		
		JFreeChart chart = createChart(plot);
		// After createChart, which resets insets, the left inset is widened from 4 to 8.
		plot.setInsets(new RectangleInsets(plot.getInsets().getTop(), 8, plot.getInsets().getBottom(), plot.getInsets().getRight()));
		
		EnhancedLegend leg = (EnhancedLegend)chart.getLegend();
		if (narrow) {
			leg.setPosition(RectangleEdge.BOTTOM);
			cataxis.setTickLabelsVisible(true);
			leg.setLegendSeparator(null);
		} else leg.setLegendSeparator(m_summaryLegendSeparator);
		
		return chart;
	}
	
	/**
	 * ROI chart; eventTitle uses the FChart's single-string slot.
	 */
	public FChart createROIChart(ArrayList<?>[] dataSource,
								   String[] counterTitle,
								   String[] forecastTitle,
								   String eventTitle,
								   String[] units)
	{
		return new FChart(dataSource, counterTitle, forecastTitle, eventTitle, false, FChart.ROI, this, units);
	}
	
	/**
	 * Builds one sub-plot per source, up to three, on a shared date axis, even for a single
	 * source. Each row is Timestamp, counter, event, forecast. Counter and forecast are 2-point
	 * lines and events are markers. An empty source array leaves the chart null.
	 */
	public JFreeChart createROIJFreeChart(ArrayList<?>[] dataSource,
	       								  String[] counterTitle,
	       								  String[] forecastTitle,
	       								  String eventTitle,
	       								  String[] units,
	       								  Color counterColor,
	       								  Color forecastColor,
	       								  Color eventColor,
	       								  Color[] defaultPallete) throws ChartException
	{

		if ((dataSource == null) ||(dataSource.length > 3))
			throw new ChartException("Error: dataSource is null");
			
		DateAxis horAxis = new EnhancedDateAxis(null);
		horAxis.setVerticalTickLabels(true);
		horAxis.setTickLabelInsets(m_insets);
		setDateFormatOverride(horAxis);
		horAxis.setTickLabelFont(m_axisFont);
		horAxis.setLowerMargin(0.01);
		horAxis.setUpperMargin(0.01);
				
		JFreeChart chart = null;
		TimeSeries[] ts = null;
		
			// Always combined, unlike the exception and forecast charts, which use a plain plot
			// for one source.
			ForeCombinedXYPlot plot = new ForeCombinedXYPlot(horAxis);
			
			for (int i = 0; i < dataSource.length; ++i) {

				EnhancedNumberAxis yAxis = new EnhancedNumberAxis(units[i], true);
				yAxis.setLabelFont(m_axisFont);
				yAxis.setLabelInsets(new RectangleInsets(0, 0, 0, 2));
				yAxis.setTickLabelFont(m_axisFont);
				yAxis.setTickLabelInsets(new RectangleInsets(2, 0, 2, 4));
				yAxis.setTitle(counterTitle[i]);
				yAxis.setTitlePaint(new Color(24, 92, 150));
				yAxis.setTitleFont(m_textFont);
				EnhancedXYPlot overplot = new EnhancedXYPlot(null, null, yAxis, null);
				overplot.getOutlineRectangle().setDrawRight(false);
				
				// With several sources a sub-plot shows a forecast only if some row has a non-null
				// slot 3. A single source always shows one.
				boolean forecast = false;
				if (dataSource.length != 1) { 
					int len = dataSource[i].size();
					for (int k = 0; k < len; ++k) {
						Object fore = ((Object[]) dataSource[i].get(k))[3];
						if (fore != null){
							forecast = true;
							break;
						}
					}
				} else forecast = true;
				
				// Without a forecast only the counter and event series are built, so ts[2] is
				// never read below.
				if (forecast)
					ts = createTimeSeries(dataSource[i], new String[] {counterTitle[i],
						eventTitle, forecastTitle[0]});
				else ts = createTimeSeries(dataSource[i], new String[] {counterTitle[i],
						eventTitle});
				
				EnhancedTimeSeriesCollection dataSet1 = new EnhancedTimeSeriesCollection(ts[0]);
				XYItemRenderer renderer1 = new StandardXYItemRenderer();
				// Counter colour comes from the palette by source index.
				renderer1.setSeriesPaint(0, defaultPallete[i]);
				renderer1.setSeriesShape(0, m_lineLegendShape);
				renderer1.setSeriesStroke(0, new BasicStroke(2.0f));
				if (forecast) {
					dataSet1.addSeries(ts[2]);
					renderer1.setSeriesPaint(1, forecastColor);
					renderer1.setSeriesShape(1, m_lineLegendShape);
					renderer1.setSeriesStroke(1, new BasicStroke(2.0f));
				}
				overplot.setDataset(dataSet1);
				overplot.setRenderer(renderer1);
				
				EnhancedTimeSeriesCollection dataSet2 = null;
				dataSet2 = new EnhancedTimeSeriesCollection(ts[1]);
				// Events are drawn as markers of the renderer's default shape, with no connecting
				// lines.
				XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES);
				renderer2.setShape(StandardXYItemRenderer.DEFAULT_SHAPE);
				renderer2.setSeriesPaint(0, eventColor);
				overplot.setDataset(1, dataSet2);
				overplot.setRenderer(1, renderer2);
				overplot.setRangeGridlinePaint(new Color(187, 188, 189));
				overplot.setDomainGridlinePaint(new Color(187, 188, 189));
				overplot.setRangeGridlineStroke(new BasicStroke(0.0f));
				overplot.setDomainGridlineStroke(new BasicStroke(0.0f));
				plot.add(overplot, 1);
				// Gap of 30 between sub-plots, smaller than the 50 used by exception and forecast
				// charts.
				plot.setGap(30);
				
				// Runs once per source: each pass builds a new chart over the growing combined
				// plot and resets the insets to (8, 4, 0, 0) before adding 30 on top. The chart
				// from the last pass is the one returned.
				chart = createChart(plot);
				plot.setInsets(new RectangleInsets(plot.getInsets().getTop() + 30, plot.getInsets().getLeft(), plot.getInsets().getBottom(), plot.getInsets().getRight()));
				
				EnhancedLegend leg = (EnhancedLegend)chart.getLegend();
				// Separator chosen by the number of sources, as in the other combined charts.
				if (dataSource.length == 2)
					leg.setLegendSeparator(m_exepTwoLegendSeparator);
				else leg.setLegendSeparator(m_exepThreeLegendSeparator);
			}	
		return chart;
	}
	
	/**
	 * Finishes every chart: black 1-point outline, insets (8, 4, 0, 0), no title, white background
	 * and an EnhancedLegend on the right. Callers that change insets must do so after this call,
	 * and they cast getLegend() back to EnhancedLegend.
	 */
	private JFreeChart createChart(Plot plot)
	{
		plot.setOutlinePaint(Color.black);
		plot.setOutlineStroke(new BasicStroke(1.0f));
		plot.setInsets(new RectangleInsets(8, 4, 0, 0));
		
		EnhancedLegend legend = new EnhancedLegend(plot);
		// A white frame makes the legend border blend into the chart background.
		legend.setFrame(new BlockBorder(Color.white));
		legend.setPosition(RectangleEdge.RIGHT);
		legend.setVerticalAlignment(VerticalAlignment.TOP);
		// Fixed 90-unit legend width, whatever the length of the series names.
		legend.setPreferredWidth(90);
		legend.setItemFont(m_axisFont);
		legend.setLegendSeparator(m_legendSeparator);
		legend.setMargin(0.0, 0.0, 0.0, 0.0);
		
		// The built-in legend is turned off (last argument false) so the EnhancedLegend added next
		// is the only one.
		JFreeChart chart = new JFreeChart(null, null, plot, false);
		chart.setBackgroundPaint(Color.white);
		chart.addLegend(legend);
		return chart;
	}

	/**
	 * Builds one TimeSeries per legend key. Row index 0 must hold a Timestamp, and column k+1
	 * feeds series k. Nulls are skipped. Numbers of other types are added as 0.0. Timestamps are
	 * truncated to an Hour for levels "H" and "G" and to a Day otherwise, so two rows in the same
	 * period make add throw. The catch then prints the error and returns null.
	 */
	private TimeSeries[] createTimeSeries(ArrayList<?> res, String[] legendKey)
	{
		try {
			int len = legendKey.length;
			TimeSeries[] ts = new TimeSeries[len];
			boolean hourly = m_summaryLevel.equalsIgnoreCase("H") || m_summaryLevel.equalsIgnoreCase("G");
		
			for (int i = 0; i < len; ++i)
				ts[i] = new TimeSeries(legendKey[i], hourly ? Hour.class : Day.class);
			
			for(int j=0; j<res.size();j++){
				Object[] obj = (Object[])res.get(j);
				RegularTimePeriod day = hourly ? new Hour((Timestamp)obj[0]) : new Day((Timestamp)obj[0]);
				for(int k=0;k<len;k++){
					if (obj[k+1] != null){
						double x = 0.0;
						
						if ( obj[k+1] instanceof Double )
							x = ((Double)obj[k+1]).doubleValue();
						else if ( obj[k+1] instanceof Long  ) 
							x = ((Long)obj[k+1]).doubleValue();
						else if ( obj[k+1] instanceof Integer  ) 
							x = ((Integer)obj[k+1]).doubleValue();
						
						ts[k].add(day,x);
					}
				}
			}
			return ts;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Builds one empty XYSeries per legend entry and fills only the first, from slot 4 of each
	 * row, keyed by the Timestamp in milliseconds. A negative value becomes 0.0; a non-numeric
	 * slot 4 becomes 0.0 as well. Any exception, including a repeated time, is printed and makes
	 * the method return null.
	 */
	private XYSeries[] createTimeSummarySeries(ArrayList<?> res, String[] legend)
	{
		try {
			int len = legend.length;
			XYSeries[] ts = new XYSeries[len];
		
			for (int i = 0; i < len; ++i)
				ts[i] = new XYSeries(legend[i], false, false);
			
			for(int j=0; j<res.size();j++) {
				Object[] obj = (Object[])res.get(j);
				long timeMS = ((Timestamp)obj[0]).getTime();
				double x = 0.0;
				if (obj[4] instanceof Double)
					x = ((Double)obj[4]).doubleValue();
				else if ( obj[4] instanceof Long  ) 
					x = ((Long)obj[4]).doubleValue();
				else if( obj[4] instanceof Integer) 
					x = ((Integer)obj[4]).doubleValue();
				// Example: a slot 4 holding -3 is plotted as 0.0.
				if (x < 0)
					x = 0.0;
				ts[0].add(timeMS, x);
			}
			return ts;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Builds one XYSeries per legend entry, keyed by Timestamp milliseconds, in row order. Column
	 * k+1 feeds series k; a null cell is skipped, and Double, Long and Integer values become
	 * doubles while any other type is plotted as 0.0. Unlike createTimeSeries there is no catch,
	 * so a repeated time in one series throws to the caller.
	 */
	private XYSeries[] createXYSeries(ArrayList<?> res, String[] legend)
	{
		int len = legend.length;
		XYSeries[] ts = new XYSeries[len];
	
		for (int i = 0; i < len; ++i)
			ts[i] = new XYSeries(legend[i], false, false);
		
		// Every row must have a Timestamp in slot 0 and at least legend.length value slots after
		// it.
		for(int j=0; j<res.size();j++) {
			Object[] obj = (Object[])res.get(j);
			long timeMS = ((Timestamp)obj[0]).getTime();
			for(int k=0;k<len;k++){
				if (obj[k+1] != null){
					double y = 0.0;
					if ( obj[k+1] instanceof Double )
						y = ((Double)obj[k+1]).doubleValue();
					else if ( obj[k+1] instanceof Long  ) 
						y = ((Long)obj[k+1]).doubleValue();
					else if ( obj[k+1] instanceof Integer  ) 
						y = ((Integer)obj[k+1]).doubleValue();
					
					ts[k].add(timeMS,y);
				}
			}
		}
		return ts;
	}
	
	/**
	 * For "H" and "G" the shared m_format is replaced with a short date-time format, so the change
	 * persists for all later axes. The axis then labels its ticks with m_format.
	 */
	private void setDateFormatOverride(DateAxis horAxis) {
		if (m_summaryLevel.equalsIgnoreCase("H") || m_summaryLevel.equalsIgnoreCase("G"))
			m_format = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT, ReportLangUtil.getLocale(m_language));
		
		horAxis.setDateFormatOverride(m_format);
	}
	
	/**
	 * Chooses a fixed tick step from the summary level and the row count of dataSource[0], adding
	 * one step size for every 35 rows. With 100 rows, 100/35 + 1 = 3, so "D" ticks every 3 days,
	 * "W" every 21 days, "G" every 12 hours, and "M" and "Q" every 3 months. For any other level
	 * no tick unit is set.
	 */
	private void setTickUnit(DateAxis horAxis, ArrayList<?>[] dataSource) {
		if (m_summaryLevel.equalsIgnoreCase("H"))
			horAxis.setTickUnit(new DateTickUnit(DateTickUnit.HOUR, dataSource[0].size()/35+1));
		else if (m_summaryLevel.equalsIgnoreCase("G"))
			horAxis.setTickUnit(new DateTickUnit(DateTickUnit.HOUR, 4*(dataSource[0].size()/35+1)));
		else if (m_summaryLevel.equalsIgnoreCase("D"))
			horAxis.setTickUnit(new DateTickUnit(DateTickUnit.DAY, dataSource[0].size()/35+1));
		else if (m_summaryLevel.equalsIgnoreCase("W"))
			horAxis.setTickUnit(new DateTickUnit(DateTickUnit.DAY, 7*(dataSource[0].size()/35+1)));
		else if (m_summaryLevel.equalsIgnoreCase("M"))
			horAxis.setTickUnit(new DateTickUnit(DateTickUnit.MONTH, dataSource[0].size()/35+1));
		else if (m_summaryLevel.equalsIgnoreCase("Q"))
			horAxis.setTickUnit(new DateTickUnit(DateTickUnit.MONTH, dataSource[0].size()/35+1));
	}

}
