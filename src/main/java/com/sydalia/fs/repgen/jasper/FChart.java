/*
 * Holds the data, labels, units, colours and options for one report chart, and builds the
 * JFreeChart from them on demand through the ChartBuilder it was given. The constructor fixes the
 * data and chart type, and the setters adjust colours and extras. prepare picks the builder call
 * by chart type and keeps the result. draw, getChartImage and getChartFrame then use that stored
 * chart, so prepare must run first. The chart is built once and reused until dispose clears it.
 */
package com.sydalia.fs.repgen.jasper;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;

public class FChart {

	/**
	 * Chart type codes passed to the constructor; prepare switches on them to pick the
	 * ChartBuilder method, and any other value leaves the chart unbuilt.
	 */
	public static final int EXCEPTION = 0;
	public static final int FORECAST = 1;
	public static final int OVERTIME = 2;
	public static final int SUMMARY = 3;
	public static final int OVERTIME_BREAKDOWN = 4;
	public static final int SUMMARY_BREAKDOWN = 5;
	public static final int OVERTIME_STATISTIC = 6;
	public static final int SUMMARY_STATISTIC = 7;
	public static final int SUMMARY_BALANCING = 8;
	public static final int SUMMARY_BREAKDOWN_PRE = 9;
	public static final int SUMMARY_THRESHOLD = 10;
	public static final int THRESHOLD = 11;
	public static final int OVERTIME_COST = 12;	
	public static final int OVERTIME_BAR_BREAKDOWN = 13;
	public static final int OVERTIME_BAR = 14;
	public static final int OVERTIME_STATISTIC_AUTO = 15;
	public static final int EXCEPTION_BAR = 16;
	public static final int FORECAST_BAR = 17;
	public static final int OVERTIME_SCALABILITY = 18;
	public final static int ROI = 20;
	public final static int OVERTIME_SIMPLE_BAR = 22;
	
	/**
	 * Only the SUMMARY chart reads this flag, passing it to the summary-with-baseline builder.
	 */
	boolean m_narrow = false;

	private ChartBuilder m_builder;

	private Color m_baselineColor = new java.awt.Color(61, 166, 224);

	private Color m_counterColor = new java.awt.Color(464517);

	private Color m_exceptionThresholdColor = new java.awt.Color(0x5C017A);

	private Color m_forecastColor = new java.awt.Color(0xE8AECF);

	//If created, saving into a buffer here
	private JFreeChart m_chart = null;

	// For graphical overtime issues: string to present as base line data
	private String m_baseLineName;


	/**
	 * Built from the four colour fields as they stand at construction, so a later setCounterColor
	 * or setBaselineColor does not change these entries; setBreakdownPalette replaces the whole
	 * array instead.
	 */
	private Color[] m_defaultPallete = {m_counterColor,m_baselineColor,m_exceptionThresholdColor,m_forecastColor};
	// The shapes to be used in the event based presentation
	private Shape[] m_eventShapes = null;
	// The first string array is the must, usually entity names
	private String[] m_firstStringArray;
	// List of lists , contains what should be displayed in the chart
	private ArrayList<?>[] m_listArray;
	// The second string array is optional, used in the breakdown charts
	private String[] m_secondStringArray;

	// The strokes for each of the overtime statistics graphs
	private Stroke[] m_statisticsStrokes = null;
	// units for the chart
	private String[] m_units;
	// A flag indicating whether we want to show real dates in the X axis
	private boolean m_withDateAxis;

	/**
	 * Read only by prepare: SUMMARY_BREAKDOWN_PRE passes both max values and THRESHOLD passes the
	 * max value; both stay 0.0 unless set.
	 */
	private double m_maxValue;
	private double m_maxViewValue;
	/**
	 * Chosen at construction and fixed afterwards, since no setter exists for it.
	 */
	private int m_chartType;
	
	/**
	 * Sets no data and no builder; the chart type defaults to 0, which prepare treats as
	 * EXCEPTION.
	 */
	public FChart() {
	}

	/**
	 * Keeps the given arrays and builder by reference, without copying, so changes the caller
	 * makes to them before prepare show up in the chart.
	 */
	public FChart(ArrayList<?>[] listArray,String[] firstStringArray,String[] secondStringArray,String baseLineName,boolean withDate,int chartType,ChartBuilder builder,String[] units) {
		m_listArray = listArray;
		m_firstStringArray = firstStringArray;
		m_secondStringArray = secondStringArray;
		m_baseLineName = baseLineName;
		m_withDateAxis = withDate;
		m_chartType = chartType;
		m_builder = builder;
		m_units = units;
	}

	public void setBaselineColor(Color baselineColor) {
		this.m_baselineColor = baselineColor;
	}

	public Color getBaselineColor() {
		return m_baselineColor;
	}

	public void setBreakdownPalette(Color[] defaultPallete) {
		this.m_defaultPallete = defaultPallete;
	}

	public Color[] getBreakdownPalette(){
		return m_defaultPallete;
	}

	/**
	 * Wraps the stored chart in a JFreeChart window titled Test; the chart is null until prepare
	 * has run.
	 */
	public Frame getChartFrame() {
		return new ChartFrame("Test",m_chart);
	}

	/**
	 * Renders the stored chart to an image of the given pixel size, which needs prepare first.
	 */
	public Image getChartImage(int width, int height) {
		return m_chart.createBufferedImage(width, height);
	}

	public void setCounterColor(Color counterColor) {
		this.m_counterColor = counterColor;
	}

	public Color getCounterColor() {
		return m_counterColor;
	}

	public void setEventMarkers(Shape[] eventShapes) {
		this.m_eventShapes = eventShapes;
	}

	public void setExceptionThresholdColor(Color exceptionThresholdColor) {
		this.m_exceptionThresholdColor = exceptionThresholdColor;
	}

	public Color getExceptionThresholdColor() {
		return m_exceptionThresholdColor;
	}

	public void setForecastColor(Color forecastColor) {
		this.m_forecastColor = forecastColor;
	}

	public Color getForecastColor() {
		return m_forecastColor;
	}

	public void setMax(double max) {
		this.m_maxValue = max;
	}

	public void setMaxView(double maxView) {
		this.m_maxViewValue = maxView;
	}

	public void setNarrow(boolean narrow) {
		m_narrow = narrow;
	}

	public void setStatisticsStrokes(Stroke[] statisticsStrokes) {
		this.m_statisticsStrokes = statisticsStrokes;
	}

	//Set the data to null and let the collector clear this buffer from memory
	public void dispose() {
		// After this the next prepare call builds the chart again from the current fields, picking
		// up any colours set since.
		m_chart = null;
	}

	/**
	 * Draws the prepared chart into the given area.
	 * @param g2
	 * @param r2D
	 */
	public void draw(Graphics2D g2, Rectangle2D r2D) {
		// No rendering info is collected, since null is passed for it.
		m_chart.draw(g2, r2D, null);
	}

	public void prepare() throws ChartException {
		// The chart is built at most once while it is stored; colour or option setters called
		// after this point take effect only after dispose.
		if(m_chart != null) {
			return;
		}
		switch(m_chartType) {
		case EXCEPTION:
			m_chart = m_builder.createExceptionJFreeChart(m_listArray,m_firstStringArray,m_secondStringArray,m_units,m_counterColor,m_baselineColor,m_exceptionThresholdColor,m_defaultPallete);
			break;
		case FORECAST:
			m_chart = m_builder.createForecastJFreeChart(m_listArray,m_firstStringArray,m_baseLineName,m_secondStringArray,m_units,m_counterColor,m_baselineColor,m_forecastColor,m_defaultPallete);
			break;
		case OVERTIME:
			// The overtime area-and-line, bar-and-line and simple bar charts get a two-colour
			// array of counter then baseline colour instead of the palette, and 0 in the numeric
			// slot that THRESHOLD fills with the max value.
			m_chart = m_builder.createOvertimeJFreeChartAreaAndLine(m_listArray,m_firstStringArray,m_units,m_withDateAxis,0,new Color[] {m_counterColor,m_baselineColor});
			break;
		case ROI:
			m_chart = m_builder.createROIJFreeChart(m_listArray,m_firstStringArray,m_secondStringArray,m_baseLineName,m_units,m_counterColor,m_forecastColor,m_baselineColor,m_defaultPallete);
			break;
		case SUMMARY:
			m_chart = m_builder.createSummaryJFreeChartWithBaseline(m_listArray,m_firstStringArray,m_units,m_counterColor,m_baselineColor,m_narrow);
			break;
		case OVERTIME_BREAKDOWN:
			m_chart = m_builder.createBreakdownOvertimeJFreeChart(m_listArray,m_firstStringArray,m_units,m_withDateAxis,m_defaultPallete);
			break;
			
		case OVERTIME_BAR_BREAKDOWN:
			m_chart = m_builder.createBreakdownOvertimeBarJFreeChart(m_listArray,m_firstStringArray,m_units,m_withDateAxis,m_defaultPallete);
			break;			
		case OVERTIME_BAR:
			m_chart = m_builder.createOvertimeJFreeChartBarAndLine(m_listArray,m_firstStringArray,m_units,m_withDateAxis,0,new Color[] {m_counterColor,m_baselineColor});
			break;
		case OVERTIME_SIMPLE_BAR:
			m_chart = m_builder.createOvertimeJFreeChartBar(m_listArray,m_firstStringArray,m_units,m_withDateAxis,0,new Color[] {m_counterColor,m_baselineColor});
			break;
		case OVERTIME_STATISTIC:
			// The two statistics cases differ only in the last flag: false here, true for
			// OVERTIME_STATISTIC_AUTO.
			m_chart = m_builder.createStatisticsOvertimeJFreeChart(m_listArray,m_firstStringArray,m_secondStringArray,m_units,m_withDateAxis,m_defaultPallete,m_statisticsStrokes,false);
			break;
		case OVERTIME_STATISTIC_AUTO:
			m_chart = m_builder.createStatisticsOvertimeJFreeChart(m_listArray,m_firstStringArray,m_secondStringArray,m_units,m_withDateAxis,m_defaultPallete,m_statisticsStrokes,true);
			break;
		case SUMMARY_STATISTIC:
			m_chart = m_builder.createStatisticsSummaryJFreeChart(m_listArray,m_firstStringArray,m_secondStringArray,m_units,m_defaultPallete);
			break;
		case SUMMARY_BALANCING:
			m_chart = m_builder.createSummaryBalancingChartJFreeChart(m_listArray,m_firstStringArray,m_units,m_defaultPallete);
			break;
		case SUMMARY_BREAKDOWN_PRE:
			m_chart = m_builder.createBreakdownSummaryWithPctJFreeChart(m_listArray,m_firstStringArray,m_units,m_defaultPallete,m_maxValue,m_maxViewValue);
			break;
		case SUMMARY_BREAKDOWN:
			m_chart = m_builder.createBreakdownSummaryJFreeChart(m_listArray,m_firstStringArray,m_units,m_defaultPallete);
			break;
		case SUMMARY_THRESHOLD:
			// Only the first data list is passed for this type, so any further lists are ignored.
			m_chart = m_builder.createSummaryChartWithThresholdJFreeChart(m_listArray[0],m_firstStringArray,m_units,m_defaultPallete,m_statisticsStrokes);
			break;
		case THRESHOLD:
			// Same builder call as OVERTIME_BAR, but with the max value set by setMax and the full
			// breakdown palette.
			m_chart = m_builder.createOvertimeJFreeChartBarAndLine(m_listArray,m_firstStringArray,m_units,m_withDateAxis,m_maxValue,m_defaultPallete);
			break;
		case OVERTIME_COST:
			// Only this type uses the event shapes from setEventMarkers.
			m_chart = m_builder.createEventOvertimeJFreeChart(m_listArray,m_firstStringArray,m_secondStringArray,m_units,m_defaultPallete,m_eventShapes,false);
			break;
		case EXCEPTION_BAR :
			m_chart = m_builder.createExceptionJFreeBarChart(m_listArray,m_firstStringArray,m_secondStringArray,m_units,m_counterColor,m_baselineColor,m_exceptionThresholdColor,m_defaultPallete);
			break;
		case FORECAST_BAR :
			m_chart = m_builder.createForecastJFreeBarChart(m_listArray,m_firstStringArray,m_baseLineName,m_secondStringArray,m_units,m_counterColor,m_baselineColor,m_forecastColor,m_defaultPallete);
			break;
		case OVERTIME_SCALABILITY :
			m_chart = m_builder.createScalabilityOvertimeJFreeChart(m_listArray, 
					m_firstStringArray, m_secondStringArray, m_units, 
					m_withDateAxis, m_defaultPallete);
			break;
		}
	}
}
