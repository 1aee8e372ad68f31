/*
 * Turns a metrics query response into HTML img tags for charts drawn with JFreeChart. render picks
 * a render method from the chart.style parameter. Each render method takes summary metrics (bars,
 * pies) or query results (lines), calls a generate method, stores the resulting charts in the
 * shared ChartMap cache and emits img tags carrying the cache id and a size chosen by render
 * state. The generate methods group metrics by ChartAxes, the pair of x and y display units. They
 * build one chart per unit pair, or one plot with a range axis per pair, and formatChart then
 * styles it.
 */
package com.sydalia.javaperf.ui.services.render;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.chart.cache.ChartMap;
import com.sydalia.javaperf.ui.services.ChartableMetric;
import com.sydalia.javaperf.ui.services.EnumerationMetricFactoryParameter;
import com.sydalia.javaperf.ui.services.IntegerMetricFactoryParameter;
import com.sydalia.javaperf.ui.services.Metric;
import com.sydalia.javaperf.ui.services.MetricMap;
import com.sydalia.javaperf.ui.services.MetricUnit;
import com.sydalia.javaperf.ui.services.MetricUtil;
import com.sydalia.javaperf.ui.services.MetricsQueryResponse;
import com.sydalia.javaperf.ui.services.UIContext;
import com.sydalia.javaperf.ui.services.units.conversion.ConvertingDateFormat;
import com.sydalia.javaperf.ui.services.units.conversion.MetricConverterAndFormatter;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryAxis3D;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberAxis3D;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLine3DRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.Series;
import org.jfree.data.general.SeriesException;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.AbstractXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.Rotation;

public class ChartMetricRenderer extends AbstractMetricRenderer
{

	/**
	 * Shared logger for the class. Several blocks test isTraceLevelEnabled first, so their message
	 * strings are only built when that level is on.
	 */
	protected static Trace trace = Trace.getInstance(ChartMetricRenderer.class);

	/**
	 * Process-wide chart cache. putChart returns the long id that generateChartImgHTML writes into
	 * the cacheId query parameter of the image URL.
	 */
	protected static ChartMap chartMap = ChartMap.getInstance();

	// chart size properties
	public static final String CHART_WIDTH = "chart.width";
	/**
	 * getChartWidth uses this in three cases: the context, render state or parameter map is null;
	 * the state is NORMAL but chart.width is missing or not an integer; or the state is none of
	 * NORMAL, MAXIMIZED or MINIMIZED.
	 */
	public static final int DEFAULT_CHART_WIDTH = 450;
	/**
	 * These bounds are only passed to the parameter descriptors built by getRenderParametersList;
	 * getChartWidth itself does not check them.
	 */
	public static final int MINIMUM_CHART_WIDTH = 0;
	public static final int MAXIMUM_CHART_WIDTH = Integer.MAX_VALUE;

	public static final String CHART_HEIGHT = "chart.height";
	/**
	 * Height counterpart of DEFAULT_CHART_WIDTH, read by getChartHeight under the same fallback
	 * rules.
	 */
	public static final int DEFAULT_CHART_HEIGHT = 187;
	public static final int MINIMUM_CHART_HEIGHT = 0;
	public static final int MAXIMUM_CHART_HEIGHT = Integer.MAX_VALUE;

	public static final String MAXIMIZED_CHART_WIDTH = "chart.maximized.width";
	/**
	 * Width for the MAXIMIZED render state when chart.maximized.width is missing or not an
	 * integer.
	 */
	public static final int DEFAULT_MAXIMIZED_CHART_WIDTH = 944;
	public static final int MINIMUM_MAXIMIZED_CHART_WIDTH = 0;
	public static final int MAXIMUM_MAXIMIZED_CHART_WIDTH = Integer.MAX_VALUE;

	public static final String MAXIMIZED_CHART_HEIGHT = "chart.maximized.height";
	/**
	 * Height for the MAXIMIZED state when chart.maximized.height is missing or unparsable.
	 */
	public static final int DEFAULT_MAXIMIZED_CHART_HEIGHT = 380;
	public static final int MINIMUM_MAXIMIZED_CHART_HEIGHT = 0;
	public static final int MAXIMUM_MAXIMIZED_CHART_HEIGHT = Integer.MAX_VALUE;

	/**
	 * Column key for every category dataset value, so each bar dataset has a single column and one
	 * row per charted metric; it goes through trimString like the row keys.
	 */
	protected static final String DEFAULT_JFREECHART_COLUMN_NAME = "";

	public static final String CHART_LEGEND_MAXLENGTH = "chart.legend.maxlength";
	/**
	 * Legend names longer than this are cut to their last characters by trimString. The minimum of
	 * -1 admits negative values, which trimString treats as no limit.
	 */
	public static final int DEFAULT_CHART_LEGEND_MAXLENGTH = 70;
	public static final int MINIMUM_CHART_LEGEND_MAXLENGTH = -1;
	public static final int MAXIMUM_CHART_LEGEND_MAXLENGTH = Integer.MAX_VALUE;

	// legend display properties
	public static final String CHART_LEGEND_DISPLAY_UNITS = "chart.legend.display.units";
	/**
	 * Unlike the other keys, this parameter is read as an ArrayList object, not a String.
	 * generateMultiAxisLineChart fills an empty list with series keys, and it reorders the primary
	 * series of that chart according to a filled one.
	 */
	public static final String CHART_LEGEND_DISPLAY_ORDER = "chart.legend.display.order";

	// chart max data items to display properties
	public static final String NUMBER_OF_METRICS_TO_CHART = "chart.number.of.metrics.to.display";
	/**
	 * A negative count means no limit, because each cap test is written as count < 0 || charted <
	 * count. A value of 0 therefore charts nothing, and 3 stops after the third metric or series.
	 */
	public static final int DEFAULT_NUMBER_OF_METRICS_TO_CHART = -1;
	public static final int MINIMUM_NUMBER_OF_METRICS_TO_CHART = -1;
	public static final int MAXIMUM_NUMBER_OF_METRICS_TO_CHART = Integer.MAX_VALUE;

	// legend position
	public static final String CHART_LEGEND_POSITION = "chart.legend.position";
	/**
	 * Legend position values, compared exactly by positionLegend. Hidden suppresses the legend;
	 * any other non-blank value still adds one, left at LegendTitle's own position if
	 * unrecognised.
	 */
	public static final String CHART_LEGEND_HIDDEN = "chart.legend.position.hidden";
	public static final String CHART_LEGEND_LEFT = "chart.legend.position.left";
	public static final String CHART_LEGEND_RIGHT = "chart.legend.position.right";
	public static final String CHART_LEGEND_TOP = "chart.legend.position.top";
	public static final String CHART_LEGEND_BOTTOM = "chart.legend.position.bottom";
	public static final String DEFAULT_CHART_LEGEND_POSITION = CHART_LEGEND_BOTTOM;

	/**
	 * Prefixes of the image URL built by generateChartImgHTML. The two setters choose between them
	 * per renderer instance.
	 */
	public static final String DASHBOARD_CHART_CACHE_SERVLET_CONTEXT = "/liferay/cachedchart";
	public static final String ACTIVITY_CHART_CACHE_SERVLET_CONTEXT = "chart";

	/**
	 * chart style property
	 */
	public static final String CHART_STYLE = "chart.style";

	/**
	 * Style values are compared exactly, without trimming, in render.
	 */
	public static final String CHART_STYLE_2D_BAR_SINGLE_AXIS = "chart.style.2d.bar.single.axis";

	public static final String CHART_STYLE_2D_BAR_MULTI_AXIS = "chart.style.2d.bar.multi.axis";

	public static final String CHART_STYLE_3D_BAR_SINGLE_AXIS = "chart.style.3d.bar.single.axis";

	public static final String CHART_STYLE_3D_BAR_MULTI_AXIS = "chart.style.3d.bar.multi.axis";

	public static final String CHART_STYLE_2D_LINE_SINGLE_AXIS = "chart.style.2d.line.single.axis";

	public static final String CHART_STYLE_2D_LINE_MULTI_AXIS = "chart.style.2d.line.multi.axis";

	public static final String CHART_STYLE_3D_LINE_SINGLE_AXIS = "chart.style.3d.line.single.axis";

	public static final String CHART_STYLE_3D_LINE_MULTI_AXIS = "chart.style.3d.line.multi.axis";

	public static final String CHART_STYLE_2D_PIE = "chart.style.2d.pie";

	public static final String CHART_STYLE_3D_PIE = "chart.style.3d.pie";

	public static final String CHART_STYLE_2D_STACKED_BAR = "chart.style.2d.stacked.bar";

	public static final String CHART_STYLE_3D_STACKED_BAR = "chart.style.3d.stacked.bar";

	/**
	 * Used by getChartStyle when chart.style is missing or blank.
	 */
	public static final String DEFAULT_CHART_STYLE = CHART_STYLE_2D_LINE_MULTI_AXIS;

	// variable to store the servlet context where the Chart Image Cache is available
	// (depends on whether the dashboards or activity UI is being used)
	protected String chartCacheServletContext = DASHBOARD_CHART_CACHE_SERVLET_CONTEXT;


	// cache of the locally available fonts, by name
	protected static HashMap fontMap = null;

	// table storing font name for each language
	protected static HashMap fontNameMap = null;

	// Font size to use
	protected static final float DEFAULT_FONT_SIZE = 9.0f;

	// default font and language name for fontNameMap
	private static final String DEFAULT_FONT_KEY = "default";

	/**
	 * Font name stored under the default key of fontNameMap before the property is parsed. It
	 * survives only when the property lists pairs without a default entry; getChartFont returns
	 * null if no local font has this name.
	 */
	private static final String DEFAULT_FONT = "Lucida Sans";

	/**
	 * Series colors by index: series i gets entry i. With these ten entries only the first ten
	 * series of a renderer or pie are recolored, and later ones keep the JFreeChart default paint.
	 */
	protected Color[] defaultChartColors =
												{
											new Color(60, 166, 224),
										 new Color(228, 233, 146),
										 new Color(231, 161, 9),
										 new Color(130, 145, 252),
										 new Color(6, 21, 133),
										 new Color(208, 216, 78),
										 new Color(72, 191, 181),
										 new Color(217, 164, 218),
										 Color.green,
										 Color.red,

										};

	/**
	 * Tints for extra XY renderers. getMultiLineAxisColor averages renderer n's base color with
	 * entry (n - 1) mod 8, so series on secondary axes differ from those on the primary axis.
	 */
	protected Color[] axisColorShift =
										{
									 Color.green,
									 Color.red,
									 Color.black,
									 Color.white,
									 Color.orange,
									 Color.magenta,
									 Color.cyan,
									 Color.pink, };

	public ChartMetricRenderer()
	{
	}

	/*
	 * Returns the font configured for the context's language (property
	 * indepth.j2ee.chart.font), if the local system has it available;
	 * otherwise null.
	 */
	public synchronized Font getChartFont(UIContext context)
	{
		// The property is re-read on every call. After the first parse, though, it only decides
		// whether null is returned: the language table keeps the value seen on that first call.
		String requestedFontName = BootstrapProperties.getInstance().getProperty("indepth.j2ee.chart.font");

		// Double quotes become spaces before trimming, so a quoted font name loses its quotes.
		if (requestedFontName != null)
			requestedFontName = requestedFontName.replace('"', ' ').trim();
		trace.log(TraceLevel.DIAGNOSTIC, "getChartFont " + "property indepth.j2ee.chart.font=" + requestedFontName);
		// make sure that we have a requested
		// font name
		if (requestedFontName == null)
		{
			// Null tells callers such as formatChart and formatLegend to keep JFreeChart's own
			// fonts.
			return null;
		}

		// if this is the first time we have been called..
		// get the "pairs" of font name settings - like default:Simplified, en:Lucida Sans
		if (fontNameMap == null)
		{
			// Built once per class, from the property value of the first call that gets this far.
			fontNameMap = new HashMap();
			// set the default font
			fontNameMap.put(DEFAULT_FONT_KEY, DEFAULT_FONT);
			trace.log(TraceLevel.DIAGNOSTIC, "getChartFont fontNameMap setdefault=" + DEFAULT_FONT);
			// a single font name without pairs becomes the default font
			if (requestedFontName.indexOf(",") <= -1 && requestedFontName.indexOf(":") <= -1)
			{
				// A value with neither comma nor colon, such as Arial, replaces the default entry
				// and so covers all languages.
				fontNameMap.put(DEFAULT_FONT_KEY, requestedFontName);
				trace.log(TraceLevel.DIAGNOSTIC, "getChartFont fontNameMap setdefault=" + requestedFontName);
			} else
			{

				// Example: default:Simplified,en:Lucida Sans yields default=Simplified and
				// en=Lucida Sans. Tokens split at their first colon with no trimming, so a space
				// after a comma or colon stays in the key or name. Tokens without a colon are
				// ignored.
				StringTokenizer tok = new StringTokenizer(requestedFontName, ",");
				while (tok.hasMoreTokens())
				{
					String fontDef = tok.nextToken();
					int ix = fontDef.indexOf(':');
					if (ix > -1)
					{
						String key = fontDef.substring(0, ix);
						String value = fontDef.substring(ix + 1, fontDef.length());
						fontNameMap.put(key, value);
						trace.log(TraceLevel.DIAGNOSTIC, "getChartFont fontNameMap set" + key + "=" + value);
					}
				}
			}
		}
		// now get the font for this language
		trace.log(TraceLevel.DIAGNOSTIC, "getChartFont lookup font for language " + context.getLanguageCode());
		// Look up by language code, then by the default key, which is always present because it
		// was stored before parsing.
		requestedFontName = (String)fontNameMap.get(context.getLanguageCode());
		// An unlisted language, or a language code of null, falls through to the default font
		// name.
		if (requestedFontName == null)
		{
			requestedFontName = (String)fontNameMap.get(DEFAULT_FONT_KEY);
		}
		trace.log(TraceLevel.DIAGNOSTIC, "getChartFont using font named " + requestedFontName);
		// once the local fonts are cached, look the font up there
		if (fontMap != null)
		{
			// Once the local font cache exists, a name with no installed font yields null.
			Font f = (Font)fontMap.get(requestedFontName);
			trace.log(TraceLevel.DIAGNOSTIC, "getChartFont found " + f);
			return f;
		}

		// first call: cache the fonts of the local graphics environment, then look up again
		fontMap = new HashMap();
		// This is the first call after the name table exists: fill fontMap from the local graphics
		// environment, then recurse so the lookup above runs. The recursion ends because fontMap
		// is no longer null; if no fonts were found the map stays empty and every lookup returns
		// null.
		trace.log(TraceLevel.DIAGNOSTIC, "getChartFont GraphicsEnvironment.getLocalGraphicsEnvironment()="
				+ GraphicsEnvironment.getLocalGraphicsEnvironment());
		if (GraphicsEnvironment.getLocalGraphicsEnvironment() != null)
		{
			Font[] localfonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
			trace.log(TraceLevel.DIAGNOSTIC, "getChartFont " + "Found " + localfonts.length
				+ " fonts in the LocalGraphicsEnvironment");
			for (int i = 0; i < localfonts.length; i++)
			{
				// Each font is stored at 9 point, keyed by its name; fonts sharing a name
				// overwrite earlier entries.
				Font font = localfonts[i].deriveFont(DEFAULT_FONT_SIZE);
				fontMap.put(font.getName(), font);
				trace.log(TraceLevel.DIAGNOSTIC, "getChartFont " + "Adding fontMap entry " + i + " name=" + font.getName());
			}
		}
		return getChartFont(context);
	}

	/**
	 * Builds the descriptors for the tunable parameters, each with a default and, for integers, a
	 * range. The legend display units and display order keys are read by this renderer but not
	 * listed here.
	 */
	public List getRenderParametersList(RenderContext renderContext)
	{
		ArrayList result = new ArrayList();

		// Each of these eight styles has a matching branch in render.
		List possibleChartStyles = Arrays.asList(new String[]
				{ CHART_STYLE_2D_BAR_SINGLE_AXIS, CHART_STYLE_2D_BAR_MULTI_AXIS, CHART_STYLE_3D_BAR_SINGLE_AXIS,
				CHART_STYLE_3D_BAR_MULTI_AXIS, CHART_STYLE_2D_LINE_SINGLE_AXIS, CHART_STYLE_2D_LINE_MULTI_AXIS,
				CHART_STYLE_2D_PIE, CHART_STYLE_3D_PIE });
		result.add(new EnumerationMetricFactoryParameter(CHART_STYLE, DEFAULT_CHART_STYLE, possibleChartStyles));

		result.add(new IntegerMetricFactoryParameter(CHART_WIDTH, DEFAULT_CHART_WIDTH, MINIMUM_CHART_WIDTH, MAXIMUM_CHART_WIDTH));

		result.add(new IntegerMetricFactoryParameter(CHART_HEIGHT, DEFAULT_CHART_HEIGHT, MINIMUM_CHART_HEIGHT, MAXIMUM_CHART_HEIGHT));

		result.add(new IntegerMetricFactoryParameter(MAXIMIZED_CHART_WIDTH, DEFAULT_MAXIMIZED_CHART_WIDTH, MINIMUM_MAXIMIZED_CHART_WIDTH,
				MAXIMUM_MAXIMIZED_CHART_WIDTH));

		result.add(new IntegerMetricFactoryParameter(MAXIMIZED_CHART_HEIGHT, DEFAULT_MAXIMIZED_CHART_HEIGHT, MINIMUM_MAXIMIZED_CHART_HEIGHT,
				MAXIMUM_MAXIMIZED_CHART_HEIGHT));

		result.add(new IntegerMetricFactoryParameter(CHART_LEGEND_MAXLENGTH, DEFAULT_CHART_LEGEND_MAXLENGTH,
				MINIMUM_CHART_LEGEND_MAXLENGTH, MAXIMUM_CHART_LEGEND_MAXLENGTH));

		result.add(new IntegerMetricFactoryParameter(NUMBER_OF_METRICS_TO_CHART, DEFAULT_NUMBER_OF_METRICS_TO_CHART,
				MINIMUM_NUMBER_OF_METRICS_TO_CHART, MAXIMUM_NUMBER_OF_METRICS_TO_CHART));

		List possibleLegendPositions = Arrays.asList(new String[]
				{ CHART_LEGEND_HIDDEN, CHART_LEGEND_RIGHT, CHART_LEGEND_LEFT, CHART_LEGEND_TOP, CHART_LEGEND_BOTTOM });
		result.add(new EnumerationMetricFactoryParameter(CHART_LEGEND_POSITION, DEFAULT_CHART_LEGEND_POSITION,
				possibleLegendPositions));
		return result;
	}

	/**
	 * Only ChartableMetric instances can be plotted; the generate methods skip other metric types
	 * the same way.
	 */
	public boolean isMetricRenderable(Metric metric)
	{
		return (metric instanceof ChartableMetric);
	}

	/**
	 * Returns HTML, or an empty string on null input or an unmatched style, so callers always get
	 * a String.
	 */
	public String render(MetricsQueryResponse metricsResponse, RenderContext renderContext)
	{
		if (metricsResponse == null)
		{
			trace.log(TraceLevel.WARNING,
					"ChartMetricRenderer.render() called with a null response object; returning empty string");
			return "";
		}

		if (renderContext == null)
		{
			trace.log(TraceLevel.WARNING,
					"ChartMetricRenderer.render() called with a null RenderContext; returning empty string");
			return "";
		}

		// A missing or blank chart.style falls back to the two-dimensional multi-axis line chart.
		String chartStyle = getChartStyle(renderContext.getRenderParameters());

		if (CHART_STYLE_2D_BAR_SINGLE_AXIS.equals(chartStyle))
		{
			return renderSingleAxisBarCharts(metricsResponse, renderContext, false);
		} else if (CHART_STYLE_2D_BAR_MULTI_AXIS.equals(chartStyle))
		{
			return renderMultiAxisBarChart(metricsResponse, renderContext, false);
		} else if (CHART_STYLE_3D_BAR_SINGLE_AXIS.equals(chartStyle))
		{
			return renderSingleAxisBarCharts(metricsResponse, renderContext, true);
		} else if (CHART_STYLE_3D_BAR_MULTI_AXIS.equals(chartStyle))
		{
			return renderMultiAxisBarChart(metricsResponse, renderContext, true);
		} else if (CHART_STYLE_2D_LINE_SINGLE_AXIS.equals(chartStyle))
		{
			return renderSingleAxisLineCharts(metricsResponse, renderContext, false);
		} else if (CHART_STYLE_2D_LINE_MULTI_AXIS.equals(chartStyle))
		{
			return renderMultiAxisLineChart(metricsResponse, renderContext, false);
		} else if (CHART_STYLE_3D_LINE_SINGLE_AXIS.equals(chartStyle))
		{
			return renderSingleAxisLineCharts(metricsResponse, renderContext, true);
		} else if (CHART_STYLE_2D_PIE.equals(chartStyle))
		{
			return renderPieChart(metricsResponse, renderContext, false);
		} else if (CHART_STYLE_3D_PIE.equals(chartStyle))
		{
			return renderPieChart(metricsResponse, renderContext, true);
		} else
		{
			trace.log(TraceLevel.WARNING, "Unrecognized chart.style (value = " + chartStyle + "); returning empty String");
			return "";
		}

	}

	// Render Charts with a Single XAxis and Single YAxis
	public String renderSingleAxisBarCharts(MetricsQueryResponse metricsResponse, RenderContext renderContext,
			boolean create3DChart)
	{

		// Bar charts read summary metrics, one value per metric per map, rather than the
		// time-stamped query results used by line charts.
		List metricsToRender = renderContext.getMetricsToRender();
		HashMap renderParameters = renderContext.getRenderParameters();

		List metricMapList = metricsResponse.getSummaryMetrics();

		// No summary rows means no chart and no img tag.
		if (metricMapList == null || metricMapList.size() <= 0)
			return "";

		// One chart per x/y unit pair. An empty array produces an empty string, since the loop
		// below appends nothing.
		JFreeChart[] lineCharts = generateGroupedBarCharts(metricMapList, metricsToRender, renderParameters,
				metricsResponse, create3DChart);

		if (lineCharts == null)
			return "";

		trace.log(TraceLevel.VERBOSE, "rendering data generated " + lineCharts.length + " charts");

		StringBuffer result = new StringBuffer();

		for (int i = 0; i < lineCharts.length; i++)
		{
			// Each chart is cached first because its tag needs the id the cache returns.
			long chartId = chartMap.putChart(lineCharts[i]);
			result.append(generateChartImgHTML(chartId, renderContext));

			// The br separator goes only between images, never after the last one.
			if (i + 1 < lineCharts.length)
				result.append("<br/>");
		}

		return result.toString();
	}

	public String renderSingleAxisLineCharts(MetricsQueryResponse metricsResponse, RenderContext renderContext,
			boolean create3DChart)
	{

		// Line charts read query results; each map contributes one point per charted metric.
		List metricsToRender = renderContext.getMetricsToRender();
		HashMap renderParameters = renderContext.getRenderParameters();

		List metricMapList = metricsResponse.getQueryResults();

		if (metricMapList == null || metricMapList.size() <= 0)
			return "";

		// Builds a separate chart for each x/y unit pair, with series keyed by group and metric
		// name.
		JFreeChart[] lineCharts = generateLineCharts(metricMapList, metricsToRender, renderParameters, metricsResponse,
				create3DChart);

		if (lineCharts == null)
			return "";

		trace.log(TraceLevel.VERBOSE, "rendering data generated " + lineCharts.length + " charts");

		StringBuffer result = new StringBuffer();

		for (int i = 0; i < lineCharts.length; i++)
		{
			long chartId = chartMap.putChart(lineCharts[i]);
			result.append(generateChartImgHTML(chartId, renderContext));

			if (i + 1 < lineCharts.length)
				result.append("<br/>");
		}

		return result.toString();
	}

	public String renderPieChart(MetricsQueryResponse metricsResponse, RenderContext renderContext,
			boolean create3DChart)
	{

		List metricsToRender = renderContext.getMetricsToRender();
		HashMap renderParameters = renderContext.getRenderParameters();

		// Pie charts also use summary metrics; each unit pair becomes its own pie.
		List metricMapList = metricsResponse.getSummaryMetrics();

		if (metricMapList == null || metricMapList.size() <= 0)
			return "";

		JFreeChart[] pieCharts = generatePieCharts(metricMapList, metricsToRender, renderParameters, metricsResponse,
				create3DChart);

		if (pieCharts == null)
			return "";

		trace.log(TraceLevel.VERBOSE, "rendering data generated " + pieCharts.length + " charts");

		StringBuffer result = new StringBuffer();

		for (int i = 0; i < pieCharts.length; i++)
		{
			long chartId = chartMap.putChart(pieCharts[i]);
			result.append(generateChartImgHTML(chartId, renderContext));

			if (i + 1 < pieCharts.length)
				result.append("<br/>");
		}

		return result.toString();
	}

	// Render Charts with a Single XAxis but different YAxis
	public String renderMultiAxisBarChart(MetricsQueryResponse metricsResponse, RenderContext renderContext,
			boolean create3DChart)
	{

		// Unlike the single-axis bar path, all unit pairs share one plot, so at most one img tag
		// is written.
		List metricsToRender = renderContext.getMetricsToRender();
		HashMap renderParameters = renderContext.getRenderParameters();

		List metricMapList = metricsResponse.getSummaryMetrics();

		if (metricMapList == null || metricMapList.size() <= 0)
			return "";

		JFreeChart multiAxisChart = generateMultiAxisBarChart(metricMapList, metricsToRender, renderParameters,
				metricsResponse, create3DChart);

		// Null means no metric produced a dataset, for example when every name was missing or not
		// chartable.
		if (multiAxisChart == null)
			return "";

		long chartId = chartMap.putChart(multiAxisChart);

		return generateChartImgHTML(chartId, renderContext);
	}

	public String renderMultiAxisLineChart(MetricsQueryResponse metricsResponse, RenderContext renderContext,
			boolean create3DChart)
	{

		List metricsToRender = renderContext.getMetricsToRender();
		HashMap renderParameters = renderContext.getRenderParameters();

		// Same single-chart output as the multi-axis bar path, but fed by query results and XY
		// series.
		List metricMapList = metricsResponse.getQueryResults();

		if (metricMapList == null || metricMapList.size() <= 0)
			return "";

		JFreeChart multiAxisChart = generateMultiAxisLineChart(metricMapList, metricsToRender, renderParameters,
				metricsResponse, create3DChart);

		if (multiAxisChart == null)
			return "";

		long chartId = chartMap.putChart(multiAxisChart);
		return generateChartImgHTML(chartId, renderContext);
	}

	/**
	 * @return Returns the chartCacheServletContext.
	 */
	protected String getChartCacheServletContext()
	{
		return chartCacheServletContext;
	}

	/**
	 * Use these to specify which chart cache servlet
	 * to embbed the chart html for by setting the
	 * chartCacheServletContext to the appropriate
	 * value.
	 */
	public void setActivityWebAppContext()
	{
		// Instance state: the choice affects every later img tag this renderer writes, so a shared
		// instance has to be switched before rendering for the other UI.
		chartCacheServletContext = ACTIVITY_CHART_CACHE_SERVLET_CONTEXT;
		return;
	}

	public void setDashboardWebAppContext()
	{
		// Restores the value the field starts with.
		chartCacheServletContext = DASHBOARD_CHART_CACHE_SERVLET_CONTEXT;
		return;
	}

	protected String generateChartImgHTML(long chartId, RenderContext renderContext)
	{
		// Example: context chart, cache id 42, NORMAL state with chart.width 450 and chart.height
		// 187 gives <img src="chart?cacheId=42&width=450&height=187"/>.
		StringBuffer result = new StringBuffer("<img src=\"" + getChartCacheServletContext() + "?cacheId=");

		result.append(chartId);

		int width = getChartWidth(renderContext);
		int height = getChartHeight(renderContext);
		result.append("&width=" + width);
		result.append("&height=" + height);

		result.append("\"/>");

		return result.toString();
	}

	protected int getChartWidth(RenderContext renderContext)
	{
		// The value that we are returning
		int result = DEFAULT_CHART_WIDTH;

		if (renderContext != null)
		{
			RenderState state = renderContext.getRenderState();
			if (state != null)
			{
				HashMap renderParameters = renderContext.getRenderParameters();
				if (renderParameters != null)
				{
					if (RenderState.NORMAL.equals(state))
					{
						try
						{
							// A missing value makes parseInt throw NumberFormatException, and a
							// non-String value causes a ClassCastException; both are caught and
							// leave the default.
							result = Integer.parseInt((String)renderParameters.get(CHART_WIDTH));
						} catch (Exception invalidNumber)
						{
							trace.log(TraceLevel.DEBUG, "Unable to parse " + CHART_WIDTH + " into a number (value = "
									+ renderParameters.get(CHART_WIDTH) + " ); return default value", invalidNumber);
						}

					} else if (RenderState.MAXIMIZED.equals(state))
					{
						// Assigned before parsing so a failed parse falls back to the maximized
						// default 944 rather than the normal 450.
						result = DEFAULT_MAXIMIZED_CHART_WIDTH;
						try
						{
							result = Integer.parseInt((String)renderParameters.get(MAXIMIZED_CHART_WIDTH));
						} catch (Exception invalidNumber)
						{
							trace.log(TraceLevel.DEBUG, "Unable to parse " + MAXIMIZED_CHART_WIDTH
									+ " into a number (value = " + renderParameters.get(MAXIMIZED_CHART_WIDTH)
									+ " ); return default value", invalidNumber);
						}

					} else if (RenderState.MINIMIZED.equals(state))
					{
						// A minimized state writes width 0 into the tag.
						result = 0;
					}
				}
			}
		}
		return result;
	}

	protected int getChartHeight(RenderContext renderContext)
	{
		// Mirrors getChartWidth, with 187 for NORMAL or unknown states and 380 for MAXIMIZED.
		int result = DEFAULT_CHART_HEIGHT;

		if (renderContext != null)
		{
			RenderState state = renderContext.getRenderState();
			if (state != null)
			{
				HashMap renderParameters = renderContext.getRenderParameters();
				if (renderParameters != null)
				{
					if (RenderState.NORMAL.equals(state))
					{
						try
						{
							result = Integer.parseInt((String)renderParameters.get(CHART_HEIGHT));
						} catch (Exception invalidNumber)
						{
							trace.log(TraceLevel.DEBUG, "Unable to parse " + CHART_HEIGHT + " into a number (value = "
									+ renderParameters.get(CHART_HEIGHT) + " ); return default value", invalidNumber);
						}

					} else if (RenderState.MAXIMIZED.equals(state))
					{
						// As for width, the maximized default is assigned before parsing so it
						// survives a failed parse.
						result = DEFAULT_MAXIMIZED_CHART_HEIGHT;
						try
						{
							result = Integer.parseInt((String)renderParameters.get(MAXIMIZED_CHART_HEIGHT));
						} catch (Exception invalidNumber)
						{
							trace.log(TraceLevel.DEBUG, "Unable to parse " + MAXIMIZED_CHART_HEIGHT
									+ " into a number (value = " + renderParameters.get(MAXIMIZED_CHART_HEIGHT)
									+ " ); return default value", invalidNumber);
						}

					} else if (RenderState.MINIMIZED.equals(state))
					{
						result = 0;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Return of String which is trimmed to the maxLength IF the String is longer
	 * than the maxLength; prepending "..."
	 */
	protected String trimString(String s, int maxLength)
	{
		// Keeps the end of the string: abcdefgh with maxLength 5 gives ...defgh, eight characters,
		// because the prefix comes on top of the limit. A negative maxLength disables trimming,
		// and 0 turns any non-empty string into the bare prefix.
		if (s == null)
			return null;

		if (maxLength < 0)
			return s;

		int length = s.length();

		if (length > maxLength)
			return "..." + s.substring(length - maxLength, length);

		return s;
	}

	// display units in legend
	protected String getLocalizedLegendName(UIContext context, ChartableMetric yAxisMetric, MetricMap metricMap,
			boolean showUnitsInLegend)
	{
		// Legend name precedence: a custom legend wins. Next comes the string value of the metric
		// named by getLegendMetricName in the same map, optionally followed by the metric's own
		// name. Otherwise the metric's own name is used. Every part is localized.
		if (yAxisMetric == null)
			return null;

		if (yAxisMetric.getCustomLegend() != null)
			return localizeString(context, yAxisMetric.getCustomLegend());

		if (yAxisMetric.getLegendMetricName() != null)
		{

			StringBuffer result = new StringBuffer();
			boolean spaceRequired = false;

			// metricMap has to be non-null on this path. When the named metric is absent and
			// appending is off, the result is an empty string.
			Metric alternateLegendMetric = metricMap.getMetric(yAxisMetric.getLegendMetricName());

			if (alternateLegendMetric != null)
			{
				result.append(localizeString(context, alternateLegendMetric.getStringValue()));
				spaceRequired = true;
			}

			// Example: legend metric value server1 and metric name Response Time give server1
			// Response Time when appending is enabled and showUnitsInLegend is true; with
			// showUnitsInLegend false only server1 is returned.
			if (yAxisMetric.isAppendChartableMetricNameToLegend() && showUnitsInLegend)
			{
				if (spaceRequired)
					result.append(" ");

				result.append(localizeString(context, yAxisMetric.getName()));
			}

			return result.toString();
		}

		return localizeString(context, yAxisMetric.getName());
	}

	// display units in legend
	protected String getLocalizedLegendName(UIContext context, ChartableMetric yAxisMetric, MetricMap metricMap)
	{
		// Used by bar, pie and single-axis line charts: the metric name is appended whenever the
		// metric asks for it.
		return getLocalizedLegendName(context, yAxisMetric, metricMap, true);
	}

	private boolean getChartLegendDisplayUnitsBoolean(HashMap renderParameters)
	{
		// Only the exact lowercase string false turns the option off; null, FALSE or any other
		// value keeps it on.
		String legendDisplayString = (String)renderParameters.get(CHART_LEGEND_DISPLAY_UNITS);

		if (legendDisplayString == null)
			return true;

		if ("false".equals(legendDisplayString))
			return false;

		return true;
	}

	private boolean hasChartLegendDisplayOrderArrayList(HashMap renderParameters)
	{
		// True whenever an ArrayList is stored under the display order key; an empty list still
		// counts.
		if (getChartLegendDisplayOrderArrayList(renderParameters) != null)
			return true;
		else
			return false;
	}

	private ArrayList getChartLegendDisplayOrderArrayList(HashMap renderParameters)
	{
		// Any other type under this key, including a String or another kind of List, is treated as
		// absent.
		Object legendDisplayOrderArrayList = renderParameters.get(CHART_LEGEND_DISPLAY_ORDER);

		if (legendDisplayOrderArrayList != null && legendDisplayOrderArrayList instanceof ArrayList)
			return (ArrayList)legendDisplayOrderArrayList;
		else
			return null;

	}

	private int getChartLegendMaxLength(HashMap renderParameters)
	{
		// Falls back to 70 on a missing, empty or non-numeric value. A parsed value is not
		// range-checked, so -5 is kept and trimString then leaves names whole.
		String maxLegendLengthString = (String)renderParameters.get(CHART_LEGEND_MAXLENGTH);
		int maxLegendLength = DEFAULT_CHART_LEGEND_MAXLENGTH;

		// Get maxLengthLegend parameter
		if (maxLegendLengthString != null && !"".equals(maxLegendLengthString))
		{
			try
			{
				maxLegendLength = Integer.parseInt(maxLegendLengthString);
				trace.log(TraceLevel.DEBUG, "Set " + CHART_LEGEND_MAXLENGTH + " to " + maxLegendLength);
			} catch (Throwable ignored)
			{
				trace.log(TraceLevel.DEBUG, "Ignoring non-numeric " + CHART_LEGEND_MAXLENGTH + ": " + maxLegendLengthString);
			}
		}
		return maxLegendLength;
	}

	private String getChartStyle(HashMap renderParameters)
	{
		// Only blank values are replaced. A value with surrounding spaces is returned untrimmed
		// and then has to match a style constant exactly in render.
		String chartStyle = (String)renderParameters.get(CHART_STYLE);
		// If chartStyle is null, emit a debug message and
		// assign the value DEFAULT_CHART_STYLE
		if (chartStyle == null || "".equals(chartStyle.trim()))
		{
			trace.log(TraceLevel.DEBUG, "chart.style not specified, using default value: " + DEFAULT_CHART_STYLE);
			chartStyle = DEFAULT_CHART_STYLE;
		}
		return chartStyle;
	}

	private int getNumberOfMetricsToChart(HashMap renderParameters)
	{

		// Falls back to -1, meaning no limit, when the value is missing, empty or not an integer;
		// 0 is accepted and charts nothing.
		String numberOfMetricsToChartString = (String)renderParameters.get(NUMBER_OF_METRICS_TO_CHART);
		int numberOfMetricsToChart = DEFAULT_NUMBER_OF_METRICS_TO_CHART;

		// Get the number of metrics to chart, if none specified (or invalid input)
		// use default (all metrics)
		if (numberOfMetricsToChartString != null && !"".equals(numberOfMetricsToChartString))
		{
			try
			{
				numberOfMetricsToChart = Integer.parseInt(numberOfMetricsToChartString);
				trace.log(TraceLevel.DEBUG, "Set " + NUMBER_OF_METRICS_TO_CHART + " to " + numberOfMetricsToChart);
			} catch (Throwable ignored)
			{
				trace.log(TraceLevel.DEBUG, "Ignoring non-numeric " + NUMBER_OF_METRICS_TO_CHART + ": "
						+ numberOfMetricsToChartString);
			}
		}
		return numberOfMetricsToChart;
	}

	private String getChartLegendPosition(HashMap renderParameters)
	{
		// Any non-blank value is returned as is; positionLegend ignores values it does not
		// recognise.
		String legendPosition = (String)renderParameters.get(CHART_LEGEND_POSITION);

		// we don't know the positives, but we sure know the negatives, so let's not try and enumerate the
		// positives, but instead test for obvious garbage...
		if (legendPosition == null || "".equals(legendPosition.trim()))
		{
			trace.log(TraceLevel.DEBUG, "chart.legend.position not specified, using default value: "
					+ DEFAULT_CHART_LEGEND_POSITION);
			legendPosition = DEFAULT_CHART_LEGEND_POSITION;
		}
		return legendPosition;
	}

	// All series share the XAxis; each unit gets its own YAxis
	protected JFreeChart generateMultiAxisLineChart(List metricMapList, List metricsToRender, HashMap renderParameters,
			MetricsQueryResponse metricsResponse, boolean create3DChart)
	{

		UIContext context = metricsResponse.getQueryContext();

		// Legend names are cut to this length when series are created. The reorder step later
		// strips the leading dots, so trimmed keys can still be matched.
		int maxLegendLength = getChartLegendMaxLength(renderParameters);
		// Only this generator passes the display-units flag on to getLocalizedLegendName; the
		// others always append the metric name when asked.
		boolean showUnitsInLegend = getChartLegendDisplayUnitsBoolean(renderParameters);
		// * we use a map as a convenience to group datasets together with the
		// * same XAxis
		HashMap seriesCollectionMap = new HashMap();
		// Singleton used to turn each x and y metric into its preferred display units before
		// plotting.
		MetricConverterAndFormatter converter = MetricConverterAndFormatter.getInstance();

		// The cap counts series created, not data points. Once it is reached no new series or unit
		// pair is opened, but further points still land in series that already exist.
		int numberOfMetricsToChart = getNumberOfMetricsToChart(renderParameters);
		int numberOfMetricsCharted = 0;

		// iterate over the MetricMapList; each MetricMap should contain
		// metrics for just ONE entity (e.g. Server, DatabaseSchema, etc).
		Iterator metricListIter = metricMapList.iterator();

		// First, if an empty legend display order list was supplied, record the order
		// in which the series appear
		if (hasChartLegendDisplayOrderArrayList(renderParameters))
		{

			// Locking on the caller's list keeps two renders sharing it from filling it at the
			// same time, and only a list that is still empty gets filled.
			try
			{
				synchronized (getChartLegendDisplayOrderArrayList(renderParameters))
				{

					if (getChartLegendDisplayOrderArrayList(renderParameters).size() == 0)
					{

						String previousMetricName = null;
						int cnt = 0;

						// Only consecutive repeats are skipped: keys k1, k1, k2, k1 are recorded
						// as k1, k2, k1.
						while (metricListIter.hasNext())
						{

							MetricMap metricMap = (MetricMap)metricListIter.next();
							String metricGroupName = MetricUtil.createMetricGroupingName(metricsResponse.getMetricGrouping(),
									metricMap);

							Iterator metricsToChartIter = metricsToRender.iterator();

							// only the first metric to render is used for the ordering
							if (metricsToChartIter.hasNext())
							{
								String metricName = metricsToChartIter.next().toString();

								Metric metric = metricMap.getMetric(metricName);
								if (metric != null && metric instanceof ChartableMetric)
								{
									ChartableMetric yAxisMetric = (ChartableMetric)metric;
									// Group and legend name are joined with no separator. The
									// reorder step therefore matches a series when its key is a
									// suffix of this string.
									String seriesIdAndName = metricGroupName
											+ getLocalizedLegendName(context, yAxisMetric, metricMap, false);

									// skip consecutive duplicates
									if (previousMetricName == null || !seriesIdAndName.equals(previousMetricName))
									{
										getChartLegendDisplayOrderArrayList(renderParameters).add(seriesIdAndName);
										trace.log(TraceLevel.DEBUG, "Capture data order: cnt=" + cnt + "\t seriesid=" + seriesIdAndName
												+ " data=" + metric);
										previousMetricName = seriesIdAndName;
										cnt++;
									}
								}
							}
						}
						//re-initialize the Iterator
						metricListIter = metricMapList.iterator();
					}

				}
			} catch (Exception e)
			{
				trace.log(TraceLevel.DEBUG, "REORDER Exception " + e);
				// An exception here leaves the list partly filled and restarts the data pass from
				// the first map.
				metricListIter = metricMapList.iterator();
			}
		} else
		{
			//re-initialize the Iterator
			metricListIter = metricMapList.iterator();
		}

		// Build all the Series on the charts
		while (metricListIter.hasNext())
		{

			MetricMap metricMap = (MetricMap)metricListIter.next();

			Iterator metricsToChartIter = metricsToRender.iterator();
			String metricGroupName = MetricUtil.createMetricGroupingName(metricsResponse.getMetricGrouping(), metricMap);

			while (metricsToChartIter.hasNext())
			{

				String metricName = metricsToChartIter.next().toString();
				// Series identity: group srv1 and metric cpu give srv1 cpu, and an empty group
				// gives cpu. Maps with the same group name add their points to the same series, so
				// successive samples form one line.
				String groupedMetricName = (metricGroupName + " " + metricName).trim();
				trace.log(TraceLevel.VERBOSE, "Recording chart data point for metric " + groupedMetricName);

				Metric metric = metricMap.getMetric(metricName);

				ChartableMetric yAxisMetric = null;
				if (metric == null)
				{
					trace.log(TraceLevel.DEBUG, "ChartMetricRenderer asked to render non-existent metric '" + metricName
							+ "'; skipping..");
				} else if (metric instanceof ChartableMetric)
				{
					yAxisMetric = (ChartableMetric)metric;
				} else
				{
					trace.log(TraceLevel.DEBUG, "ChartMetricRenderer asked to render non-chartable metric '" + metricName
							+ "'; skipping..");
				}

				// Unlike the bar and pie generators, which fall back to a unitless x axis, this
				// path skips a y metric whose x metric is missing from the map, without a log
				// entry.
				if (yAxisMetric != null && metricMap.getMetric(yAxisMetric.getXAxisMetricName()) != null)
				{

					// The x-axis metric named by the y metric is read from the same MetricMap, and
					// is skipped when absent. Its units select the dataset, and TIME units make a TimeSeries.
					Metric xAxisMetric = metricMap.getMetric(yAxisMetric.getXAxisMetricName());

					// we use this so that we don't end up with each xaxis on its own line
					ChartAxes chartAxes = new ChartAxes(xAxisMetric.getPreferredDisplayUnits(), yAxisMetric
							.getPreferredDisplayUnits());

					// The inner map goes from grouped metric name to its series, one map per unit
					// pair.
					HashMap xySeriesMap = (HashMap)seriesCollectionMap.get(chartAxes);

					if (xySeriesMap == null)
					{
						// A new unit pair is opened only while the cap allows another series.
						if (numberOfMetricsToChart < 0 || numberOfMetricsCharted < numberOfMetricsToChart)
						{
							xySeriesMap = new HashMap();
							seriesCollectionMap.put(chartAxes, xySeriesMap);
						}
					}

					if (xySeriesMap != null)
					{
						// Held as Object so it can be either a TimeSeries or an XYSeries.
						Object o = (Series)(xySeriesMap.get(groupedMetricName));
						if (o == null)
						{
							if (numberOfMetricsToChart < 0 || numberOfMetricsCharted < numberOfMetricsToChart)
							{
								// Counted when the series is created, so the cap limits lines on
								// the chart rather than points.
								numberOfMetricsCharted++;
								// Create new xy series if xy series does not yet exist
								String localizedLegendName = getLocalizedLegendName(context, yAxisMetric, metricMap,
										showUnitsInLegend);

								// Time x axes get a TimeSeries with millisecond periods, which
								// later makes the whole group a TimeSeriesCollection; any other
								// unit gets a plain XYSeries.
								if (xAxisMetric.getPreferredDisplayUnits() == MetricUnit.TIME)
								{
									String seriesName = trimString(localizedLegendName, maxLegendLength);
									trace.log(TraceLevel.VERBOSE, "Creating a TimeSeries (legend = '" + seriesName
											+ "') for metric " + metricName + "; preferred display unit = "
											+ xAxisMetric.getPreferredDisplayUnits().getName());
									o = new TimeSeries(seriesName, FixedMillisecond.class);

									xySeriesMap.put(groupedMetricName, o);
								} else
								{
									trace.log(TraceLevel.VERBOSE, "Creating a XYSeries for metric " + metricName
											+ "; preferred display unit = " + xAxisMetric.getPreferredDisplayUnits().getName());
									o = new XYSeries(trimString(localizedLegendName, maxLegendLength));

									xySeriesMap.put(groupedMetricName, o);
								}
							}
						}
						if (o != null)
						{
							// Add value to corresponding xy series

							// we want the converted version of the XAxis and YAxis metric values so that they are formatted well in the graph
							Metric convertedXMetric = (Metric)(converter.convert(xAxisMetric));
							Metric convertedYMetric = (Metric)(converter.convert(yAxisMetric));

							try
							{
								// Time x values are read as Date and wrapped in a FixedMillisecond
								// period for the TimeSeries.
								if (convertedXMetric.getDefaultUnits() == MetricUnit.TIME)
								{
									if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE))
									{
										trace.log(TraceLevel.VERBOSE, "Attempting to cast "
												+ convertedXMetric.getValue().getClass() + " to a Date");
										trace.log(TraceLevel.VERBOSE, "Attempting to cast " + o.getClass() + " to a TimeSeries");
										if (convertedYMetric.getValue() != null)
											trace.log(TraceLevel.VERBOSE, "Attempting to cast "
													+ convertedYMetric.getValue().getClass() + " to a Number");

										trace.log(TraceLevel.VERBOSE, "Original Y Metric =  " + yAxisMetric);
										trace.log(TraceLevel.VERBOSE, "Converted Y Metric =  " + convertedYMetric);
									}

									// A numeric y value is added as is. A null y is plotted as
									// 0.0, so the point still appears at that time. Any other type
									// is logged and dropped.
									if (convertedYMetric.getValue() != null && convertedYMetric.getValue() instanceof Number)
									{
										((TimeSeries)o).add(new FixedMillisecond((Date)convertedXMetric.getValue()),
												(Number)convertedYMetric.getValue());
									} else if (convertedYMetric.getValue() == null)
									{
										trace.log(TraceLevel.INFO, "Metric " + convertedYMetric.getName()
												+ " is null; charting a value of 0.0 in it's place...");
										((TimeSeries)o).add(new FixedMillisecond((Date)convertedXMetric.getValue()),
												new Double(0.0));
									} else
									{
										trace.log(TraceLevel.ERROR, "Metric " + convertedYMetric.getName()
												+ " should be Chartable, but is not a Number; skipping");
									}

								} else
								{
									((XYSeries)o).add((Number)convertedXMetric.getValue(), (Number)convertedYMetric.getValue());
								}
							} catch (SeriesException duplicateRowsInDatabase)
							{
								// TimeSeries.add rejects a second value for a period already
								// present with SeriesException. The first value stays, and the
								// loop goes on with the next metric.
								trace
										.log(
												TraceLevel.ERROR,
												"Duplicate rows found in Database!  This implies corrupted data in the database!  Only graphing original data point in chart.");
							}
						}
					}
				}
			}
		}
		// Now that all data have been recorded, build the chart
		Set keySet = seriesCollectionMap.keySet();
		// HashMap iteration order decides which unit pair becomes the primary dataset with the
		// left range axis; it does not follow the order in which metrics were listed.
		Iterator chartAxesIter = keySet.iterator();

		JFreeChart chart = null;
		XYPlot plot = null;
		int datasetCounter = 0;
		int maxNumberOfCategoriesPerDataset = 0;

		while (chartAxesIter.hasNext())
		{
			ChartAxes chartAxes = (ChartAxes)chartAxesIter.next();
			HashMap xySeriesMap = (HashMap)seriesCollectionMap.get(chartAxes);
			Object o = null;

			Collection seriesValues = xySeriesMap.values();
			// Largest number of series in any group, passed to formatChart as the count of series
			// indexes to color.
			maxNumberOfCategoriesPerDataset = Math.max(seriesValues.size(), maxNumberOfCategoriesPerDataset);

			Iterator xySeriesIter = seriesValues.iterator();
			// cast the Series to a TimeSeries or XYSeries
			while (xySeriesIter.hasNext())
			{
				// All series in a group share the x unit, so the group becomes either one
				// TimeSeriesCollection or one XYSeriesCollection.
				Series series = (Series)xySeriesIter.next();

				if (series instanceof TimeSeries)
				{
					if (o == null)
					{
						o = new TimeSeriesCollection();
					}
					((TimeSeriesCollection)o).addSeries((TimeSeries)series);
				} else
				{
					if (o == null)
					{
						o = new XYSeriesCollection();
					}
					((XYSeriesCollection)o).addSeries((XYSeries)series);
				}
			}
			// o (TimeSeriesCollection or XYSeriesCollection)
			if (o instanceof TimeSeriesCollection)
			{
				// Only the first group creates the chart, and only its series are reordered.
				if (chart == null)
				{
					// reorder the series to match the legend display order
					if (hasChartLegendDisplayOrderArrayList(renderParameters))
					{

						// Rebuilds the primary collection in legend-order-list order, stopping
						// after numberOfMetricsToChart matches when a cap is set. Series whose key
						// matches no entry are left out of the new collection and so are not
						// drawn.
						try
						{

							int cnt = 0;
							TimeSeriesCollection newSeriesCollection = new TimeSeriesCollection();
							java.util.Iterator chartLegendDisplayOrderArrayListIterator = getChartLegendDisplayOrderArrayList(
									renderParameters).iterator();

							while (chartLegendDisplayOrderArrayListIterator.hasNext()
									&& (numberOfMetricsToChart < 0 || cnt < numberOfMetricsToChart))
							{
								String currentChartLegend = (String)chartLegendDisplayOrderArrayListIterator.next();

								trace.log(TraceLevel.VERBOSE, "**** Searching for " + currentChartLegend);

								int idx = 0;
								boolean done = false;
								// Example: a series named CPU Time trimmed with limit 5 has key
								// ... Time, stripped to Time. Entry srv1CPU Time ends with it, so
								// that series is moved. The first match is taken and removed from
								// the old collection, so later entries cannot pick it again.
								for (idx = 0; !done && idx < ((TimeSeriesCollection)o).getSeriesCount(); idx++)
								{
									TimeSeries ts = ((TimeSeriesCollection)o).getSeries(idx);
									String key = ((TimeSeriesCollection)o).getSeriesKey(idx).toString();
									if (key.startsWith("..."))
										key = key.substring(3, key.length()).trim();
									boolean cmp = currentChartLegend.endsWith(key);
									trace.log(TraceLevel.VERBOSE, "***** Comparing " + cmp + " find=" + currentChartLegend
											+ " series=" + key);
									if (cmp)
									{
										trace.log(TraceLevel.VERBOSE, "****** Reorder add " + idx + " series=" + key);
										newSeriesCollection.addSeries(ts);
										((TimeSeriesCollection)o).removeSeries(idx);
										done = true;
										cnt++;
									}
								}
							}
							o = newSeriesCollection;
						} catch (Exception e)
						{
							// On failure the chart is built from whatever the old collection still
							// holds.
							trace.log(TraceLevel.DEBUG, "Chart legend reorder exception =" + e);
						}
					}
					// No title, legend, tooltips or URLs; formatLegend adds a legend later, and
					// the axis labels are the localized unit names.
					chart = ChartFactory.createTimeSeriesChart(null, localizeString(context, chartAxes.getXAxisUnit().getName()),
							localizeString(context, chartAxes.getYAxisUnit().getName()), (XYDataset)o, false, false, false);
					plot = (XYPlot)chart.getPlot();
					plot.setRangeAxisLocation(0, AxisLocation.BOTTOM_OR_LEFT);
				} else
				{
					if (plot != null)
					{
						// Each later group gets its own NumberAxis and dataset at the next index.
						// Odd indexes go right and even ones left, so groups 2, 3 and 4 get axis 1
						// right, 2 left and 3 right.
						NumberAxis axis = new NumberAxis(localizeString(context, chartAxes.getYAxisUnit().getName()));
						datasetCounter++;
						plot.setRangeAxis(datasetCounter, axis);
						if (datasetCounter % 2 == 0)
						{
							plot.setRangeAxisLocation(datasetCounter, AxisLocation.BOTTOM_OR_LEFT);
						} else
						{
							plot.setRangeAxisLocation(datasetCounter, AxisLocation.TOP_OR_RIGHT);
						}
						if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
						{
							trace.log(TraceLevel.DIAGNOSTIC, "Added axis #" + datasetCounter + "; "
									+ chartAxes.getYAxisUnit().getName());
						}
						plot.setDataset(datasetCounter, (XYDataset)o);
						if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
						{
							trace.log(TraceLevel.DIAGNOSTIC, "Added categoryDataset as dataset #" + datasetCounter);
						}
						// Ties dataset n to range axis n, so each unit pair is scaled on its own
						// axis.
						plot.mapDatasetToRangeAxis(datasetCounter, datasetCounter);
						if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
						{
							trace.log(TraceLevel.DIAGNOSTIC, "Mapped dataset " + datasetCounter + " to axis " + datasetCounter);
						}
						try
						{
							// Each dataset gets its own copy of the primary renderer, so
							// formatChart can tint it separately. If the primary renderer is not
							// an XYLineAndShapeRenderer or cannot be cloned, a fresh renderer is
							// used.
							XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer)plot.getRenderer();
							if (renderer != null)
								plot.setRenderer(datasetCounter, (XYLineAndShapeRenderer)renderer.clone());
						} catch (Exception failed)
						{
							plot.setRenderer(datasetCounter, new XYLineAndShapeRenderer());
						}
					}
				}
			} else
			// XYDataSet
			{
				if (chart == null)
				{
					// Groups whose x unit is not time are assembled the same way: the first builds
					// a vertical XY line chart, later ones add axes and datasets.
					chart = ChartFactory.createXYLineChart(null, localizeString(context, chartAxes.getXAxisUnit().getName()),
							localizeString(context, chartAxes.getYAxisUnit().getName()), (XYDataset)o, PlotOrientation.VERTICAL,
							false, false, false);
					plot = (XYPlot)chart.getPlot();
					plot.setRangeAxisLocation(0, AxisLocation.BOTTOM_OR_LEFT);
				} else
				{
					if (plot != null)
					{
						NumberAxis axis = new NumberAxis(localizeString(context, chartAxes.getYAxisUnit().getName()));
						datasetCounter++;
						plot.setRangeAxis(datasetCounter, axis);
						if (datasetCounter % 2 == 0)
						{
							plot.setRangeAxisLocation(datasetCounter, AxisLocation.BOTTOM_OR_LEFT);
						} else
						{
							plot.setRangeAxisLocation(datasetCounter, AxisLocation.TOP_OR_RIGHT);
						}
						if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
						{
							trace.log(TraceLevel.DIAGNOSTIC, "Added axis #" + datasetCounter + "; "
									+ chartAxes.getYAxisUnit().getName());
						}
						plot.setDataset(datasetCounter, (XYDataset)o);
						if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
						{
							trace.log(TraceLevel.DIAGNOSTIC, "Added categoryDataset as dataset #" + datasetCounter);
						}
						plot.mapDatasetToRangeAxis(datasetCounter, datasetCounter);
						if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
						{
							trace.log(TraceLevel.DIAGNOSTIC, "Mapped dataset " + datasetCounter + " to axis " + datasetCounter);
						}
						try
						{
							XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer)plot.getRenderer();
							if (renderer != null)
								plot.setRenderer(datasetCounter, (XYLineAndShapeRenderer)renderer.clone());
						} catch (Exception failed)
						{
							plot.setRenderer(datasetCounter, new XYLineAndShapeRenderer());
						}
					}
				}
			}
		}
		// Null when no metric produced a series, which renderMultiAxisLineChart turns into an
		// empty string.
		if (chart != null)
		{
			formatChart(chart, maxNumberOfCategoriesPerDataset, renderParameters, context);
		}
		return chart;
	}

	// Each XAxis can have multiple YAxis 
	protected JFreeChart generateMultiAxisBarChart(List metricMapList, List metricsToRender, HashMap renderParameters,
			MetricsQueryResponse metricsResponse, boolean create3DChart)
	{

		if (metricMapList == null)
			return null;

		// we use a map as a convenience to group datasets together with the
		// same XAxis
		HashMap seriesCollectionMap = new HashMap();
		UIContext context = metricsResponse.getQueryContext();

		int maxLegendLength = getChartLegendMaxLength(renderParameters);

		int numberOfMetricsToChart = getNumberOfMetricsToChart(renderParameters);
		// Counts values added across all datasets; it also numbers the rows, so it must match the
		// keys stored in uniqueDatasetRowMap.
		int numberOfMetricsCharted = 0;

		// how many data points have we put in the datasets so far; this implicitly forces all the
		// datasets to have the same number of rows and with the correct ordering.  The advantage is that
		// the order of the data guarantees a reasonable association between metric values from the same
		// metromap.  The disadvantage is that if no value is specified for a given metric, the row
		// associated with the metric will be empty; so we'd have rows that would mostly be blank...

		HashMap uniqueDatasetRowMap = new HashMap();

		// iterate over the MetricMapList; each MetricMap should contain
		// metrics for just ONE entity (e.g. Server, DatabaseSchema, etc).
		Iterator metricMapIter = metricMapList.iterator();
		// uniqueDatasetRowMap maps row number, from 1 up, to the row key added at that number.
		// Example: metric A in ms becomes row 1 of dataset D1. Metric B in percent opens D2, which
		// first gets a null under A's key and then B as row 2. The final pass gives D1 a null
		// under B's key, so both hold rows A, B.
		while (metricMapIter.hasNext())
		{

			MetricMap metricMap = (MetricMap)metricMapIter.next();
			MetricConverterAndFormatter converter = MetricConverterAndFormatter.getInstance();

			Iterator metricsToChartIter = metricsToRender.iterator();

			while (metricsToChartIter.hasNext())
			{

				String metricName = metricsToChartIter.next().toString();

				trace.log(TraceLevel.VERBOSE, "Recording chart data point for metric " + metricName);

				// Names that do not resolve to a ChartableMetric in this MetricMap are skipped.
				Metric metric = metricMap.getMetric(metricName);
				// The instanceof test also rejects a missing metric, since it is false for null.
				if (!(metric instanceof ChartableMetric))
					continue;
				ChartableMetric yAxisMetric = (ChartableMetric)metric;
				Metric xAxisMetric = metricMap.getMetric(yAxisMetric.getXAxisMetricName());

				// A missing x metric gives a unitless x axis instead of skipping the value.
				MetricUnit xAxisUnits = MetricUnit.UNITLESS;
				if (xAxisMetric == null)
				{
					trace.log(TraceLevel.WARNING, "Using UNITLESS xAxis: xAxisMetric is NULL for yAxisMetric " + yAxisMetric);
				} else
					xAxisUnits = xAxisMetric.getPreferredDisplayUnits();

				// we use this as a convenience object so that we don't end up with
				// each xaxis on its own line in the graph
				ChartAxes chartAxes = new ChartAxes(xAxisUnits, yAxisMetric.getPreferredDisplayUnits());

				DefaultCategoryDataset categoryDataset = (DefaultCategoryDataset)seriesCollectionMap.get(chartAxes);

				if (categoryDataset == null)
				{
					// A new unit pair is opened only while the cap allows another value.
					if (numberOfMetricsToChart < 0 || numberOfMetricsCharted < numberOfMetricsToChart)
					{
						categoryDataset = new DefaultCategoryDataset();
						seriesCollectionMap.put(chartAxes, categoryDataset);
					}
				}

				if (categoryDataset != null)
				{

					// we want the converted version of the YAxis metric value so that it is formatted well in the graph
					Metric convertedYMetric = (Metric)(converter.convert(yAxisMetric));

					String localizedLegendName = getLocalizedLegendName(context, yAxisMetric, metricMap);

					// The cap counts values added, one per metric per map.
					if (numberOfMetricsToChart < 0 || numberOfMetricsCharted < numberOfMetricsToChart)
					{
						// if some datasets already have more rows of data than this current one
						// add nulls to this series to make the data elements line up.

						int dataPointsInThisDataset = categoryDataset.getRowCount();

						while (dataPointsInThisDataset < numberOfMetricsCharted)
						{

							// use null for the value and the rowkey used by the longest series
							Comparable datasetRowKey = (Comparable)uniqueDatasetRowMap.get(new Integer(++dataPointsInThisDataset));
							categoryDataset.addValue((Number)(null), datasetRowKey, trimString(DEFAULT_JFREECHART_COLUMN_NAME,
									maxLegendLength));
						}

						Comparable rowKey = trimString(localizedLegendName, maxLegendLength);
						// Pre-increment makes row numbers start at 1, matching the padding
						// lookups. A legend name already used as a row key in this dataset
						// replaces that row's value instead of adding a row.
						uniqueDatasetRowMap.put(new Integer(++numberOfMetricsCharted), rowKey);
						// The converted y value is cast to Number; a null value draws no bar.
						categoryDataset.addValue((Number)(convertedYMetric.getValue()), rowKey, trimString(
								DEFAULT_JFREECHART_COLUMN_NAME, maxLegendLength));
					}
				}
			}
		}

		// Now that we have all of the data in the data structure, create the indivudual JFreeChart charts
		Set keySet = seriesCollectionMap.keySet();
		Iterator chartAxesIter = keySet.iterator();

		JFreeChart chart = null;
		CategoryPlot plot = null;
		int datasetCounter = 0;
		int maxNumberOfCategoriesPerDataset = 0;

		while (chartAxesIter.hasNext())
		{
			ChartAxes chartAxes = (ChartAxes)chartAxesIter.next();
			DefaultCategoryDataset categoryDataset = (DefaultCategoryDataset)seriesCollectionMap.get(chartAxes);

			// if some datasets already have more rows of data than this current one
			// add nulls to this series to make the data elements line up.
			int dataPointsInThisDataset = categoryDataset.getRowCount();
			// Datasets that stopped receiving values before the last metric would otherwise end
			// with fewer rows than the others.
			while (dataPointsInThisDataset < numberOfMetricsCharted)
			{
				// use null for the value and the rowkey used by the longest series
				Comparable datasetRowKey = (Comparable)uniqueDatasetRowMap.get(new Integer(++dataPointsInThisDataset));
				categoryDataset.addValue((Number)(null), datasetRowKey, trimString(DEFAULT_JFREECHART_COLUMN_NAME,
						maxLegendLength));
			}

			// Largest row count, passed to formatChart as the number of series to color.
			maxNumberOfCategoriesPerDataset = Math.max(categoryDataset.getRowCount(), maxNumberOfCategoriesPerDataset);

			// The first group builds the plot with 3D or flat axes and renderer, and a chart
			// without legend; formatLegend adds one later.
			if (chart == null)
			{
				if (create3DChart)
				{
					plot = new MultiAxisCategoryPlot(categoryDataset, new CategoryAxis3D(localizeString(context, chartAxes
						.getXAxisUnit().getName())), new NumberAxis3D(localizeString(context, chartAxes.getYAxisUnit().getName())),
							new BarRenderer3D());
					chart = new JFreeChart(null, null, plot, false);
				} else
				{
					plot = new MultiAxisCategoryPlot(categoryDataset, new CategoryAxis(localizeString(context, chartAxes
						.getXAxisUnit().getName())), new NumberAxis(localizeString(context, chartAxes.getYAxisUnit().getName())),
							new BarRenderer());
					chart = new JFreeChart(null, null, plot, false); //false indicates "no legend"
				}
				// The primary range axis sits on the left.
				plot.setRangeAxisLocation(0, AxisLocation.BOTTOM_OR_LEFT);

			} else
			{
				// Later groups get their own range axis, right for odd and left for even indexes.
				// They also reuse the primary renderer instance, so the colors formatChart sets on
				// renderer 0 apply to every dataset.
				if (plot != null)
				{
					ValueAxis axis = null;
					if (create3DChart)
						axis = new NumberAxis3D(localizeString(context, chartAxes.getYAxisUnit().getName()));
					else
						axis = new NumberAxis(localizeString(context, chartAxes.getYAxisUnit().getName()));

					datasetCounter++;
					plot.setRangeAxis(datasetCounter, axis);

					if (datasetCounter % 2 == 0)
					{
						plot.setRangeAxisLocation(datasetCounter, AxisLocation.BOTTOM_OR_LEFT);
					} else
					{
						plot.setRangeAxisLocation(datasetCounter, AxisLocation.TOP_OR_RIGHT);
					}

					if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
					{
						trace.log(TraceLevel.DIAGNOSTIC, "Added axis #" + datasetCounter + "; "
								+ chartAxes.getYAxisUnit().getName());
					}

					plot.setDataset(datasetCounter, categoryDataset);

					if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
					{
						trace.log(TraceLevel.DIAGNOSTIC, "Added categoryDataset as dataset #" + datasetCounter);
					}

					plot.mapDatasetToRangeAxis(datasetCounter, datasetCounter);

					if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC))
					{
						trace.log(TraceLevel.DIAGNOSTIC, "Mapped dataset " + datasetCounter + " to axis " + datasetCounter);
					}
					// this seems a bit stupid since we don't know the type, but if you don't set this
					// you end up with all the rendered bars in a single line
					plot.setRenderer(datasetCounter, plot.getRenderer());
				}
			}
		}

		if (chart != null)
		{
			formatChart(chart, maxNumberOfCategoriesPerDataset, renderParameters, context);
		}
		return chart;
	}

	/**
	 * Builds one bar chart per x/y unit pair from summary metrics. Every charted metric is a row
	 * in the single shared column, so each chart shows one bar per metric. No padding is needed,
	 * since each chart has its own dataset.
	 */
	protected JFreeChart[] generateGroupedBarCharts(List metricMapList, List metricsToRender, HashMap renderParameters,
			MetricsQueryResponse metricsResponse, boolean create3DChart)
	{

		if (metricMapList == null)
			return null;

		// we use a map as a convenience to group datasets together with the
		// same XAxis
		HashMap seriesCollectionMap = new HashMap();
		UIContext context = metricsResponse.getQueryContext();

		int maxLegendLength = getChartLegendMaxLength(renderParameters);

		int numberOfMetricsToChart = getNumberOfMetricsToChart(renderParameters);
		int numberOfMetricsCharted = 0;

		Iterator metricMapIter = metricMapList.iterator();
		while (metricMapIter.hasNext())
		{

			MetricMap metricMap = (MetricMap)metricMapIter.next();
			MetricConverterAndFormatter converter = MetricConverterAndFormatter.getInstance();

			Iterator metricsToChartIter = metricsToRender.iterator();

			while (metricsToChartIter.hasNext())
			{

				String metricName = metricsToChartIter.next().toString();

				trace.log(TraceLevel.VERBOSE, "Recording chart data point for metric " + metricName);

				// Names that are not a ChartableMetric present in the map are skipped.
				Metric metric = metricMap.getMetric(metricName);
				// Missing or non-chartable metrics are skipped, because instanceof is false for
				// both.
				if (!(metric instanceof ChartableMetric))
					continue;
				ChartableMetric yAxisMetric = (ChartableMetric)metric;
				Metric xAxisMetric = metricMap.getMetric(yAxisMetric.getXAxisMetricName());

				// A missing x metric only changes the grouping key to a unitless x axis.
				MetricUnit xAxisUnits = MetricUnit.UNITLESS;
				if (xAxisMetric == null)
				{
					trace.log(TraceLevel.WARNING, "Using UNITLESS xAxis: xAxisMetric is NULL for yAxisMetric " + yAxisMetric);
				} else
					xAxisUnits = xAxisMetric.getPreferredDisplayUnits();

				// we use this as a convenience object so that we don't end up with
				// each xaxis on its own line in the graph
				ChartAxes chartAxes = new ChartAxes(xAxisUnits, yAxisMetric.getPreferredDisplayUnits());

				DefaultCategoryDataset categoryDataset = (DefaultCategoryDataset)seriesCollectionMap.get(chartAxes);

				if (categoryDataset == null)
				{
					// A new chart is opened only while the cap allows another value.
					if (numberOfMetricsToChart < 0 || numberOfMetricsCharted < numberOfMetricsToChart)
					{
						categoryDataset = new DefaultCategoryDataset();
						seriesCollectionMap.put(chartAxes, categoryDataset);
					}
				}

				if (categoryDataset != null)
				{

					// we want the converted version of the YAxis metric value so that it is formatted well in the graph
					Metric convertedYMetric = (Metric)(converter.convert(yAxisMetric));

					String localizedLegendName = getLocalizedLegendName(context, yAxisMetric, metricMap);

					if (numberOfMetricsToChart < 0 || numberOfMetricsCharted < numberOfMetricsToChart)
					{
						// The cap counts values across all charts, not per chart.
						numberOfMetricsCharted++;
						// Row key is the trimmed legend name, so a repeated name in the same chart
						// replaces the earlier value.
						categoryDataset.addValue((Number)(convertedYMetric.getValue()), trimString(localizedLegendName,
								maxLegendLength), trimString(DEFAULT_JFREECHART_COLUMN_NAME, maxLegendLength));

					}
				}
			}
		}

		ArrayList charts = new ArrayList();

		// Now that we have all of the data in the data structure, create the indivudual JFreeChart charts
		Set keySet = seriesCollectionMap.keySet();
		Iterator chartAxesIter = keySet.iterator();

		while (chartAxesIter.hasNext())
		{
			ChartAxes chartAxes = (ChartAxes)chartAxesIter.next();
			DefaultCategoryDataset categoryDataset = (DefaultCategoryDataset)seriesCollectionMap.get(chartAxes);
			JFreeChart chart = null;

			// Vertical bars with no title, tooltips or URLs; the legend flag is off and
			// formatLegend adds one.
			if (create3DChart)
				chart = ChartFactory.createBarChart3D(null, localizeString(context, chartAxes.getXAxisUnit().getName()),
						localizeString(context, chartAxes.getYAxisUnit().getName()), categoryDataset, PlotOrientation.VERTICAL,
						false, false, false);
			else
				chart = ChartFactory.createBarChart(null, localizeString(context, chartAxes.getXAxisUnit().getName()),
						localizeString(context, chartAxes.getYAxisUnit().getName()), categoryDataset, PlotOrientation.VERTICAL,
						false, false, false);

			// The row count is the number of series to color.
			formatChart(chart, categoryDataset.getRowCount(), renderParameters, context);

			charts.add(chart);
		}

		// An empty array when nothing was charted.
		return (JFreeChart[])charts.toArray(new JFreeChart[0]);
	}

	protected Color averageColors(Color primary, Color secondary)
	{

		// Channel-wise integer mean: green (0,255,0) with (60,166,224) gives (30,210,112).
		int red = (primary.getRed() + secondary.getRed()) / 2;
		int blue = (primary.getBlue() + secondary.getBlue()) / 2;
		int green = (primary.getGreen() + secondary.getGreen()) / 2;

		return new Color(red, green, blue);
	}

	protected Color getMultiLineAxisColor(int axisNumber, Color normalColor)
	{
		// Renderer 0 keeps the base color. Renderer n uses tint (n - 1) mod 8, so renderer 1 is
		// mixed with green and renderer 9 with green again.
		if (axisNumber <= 0)
			return normalColor;

		Color colorShift = axisColorShift[(axisNumber - 1) % axisColorShift.length];

		return averageColors(colorShift, normalColor);
	}

	protected void formatChart(JFreeChart chart, int seriesLength, HashMap renderParameters, UIContext context)
	{
		// Styles the chart in place. Any Throwable is logged, and the chart keeps whatever styling
		// was applied before the failure, possibly without a legend.
		try
		{
			chart.setBorderVisible(false);
			chart.setBackgroundPaint(Color.white);

			Plot plot = chart.getPlot();

			plot.setBackgroundPaint(Color.white);

			trace.log(TraceLevel.DIAGNOSTIC, "formatChart called, plot = " + plot.getClass().getName());

			// A null font leaves axis and label fonts unchanged.
			Font font = getChartFont(context);

			if (plot instanceof XYPlot)
			{

				XYPlot xyPlot = (XYPlot)plot;

				// Only the top inset is non-zero, at 5 units.
				plot.setInsets(new RectangleInsets(5, 0.0, 0.0, 0.0));
				xyPlot.setDomainGridlinePaint(Color.white);
				xyPlot.setRangeGridlinePaint(Color.white);
				xyPlot.setAxisOffset(new RectangleInsets(0.0, 0.0, 0.0, 0.0));
				xyPlot.setDomainCrosshairVisible(false);
				xyPlot.setRangeCrosshairVisible(false);

				// Walks renderers by index until getRenderer returns null, so every dataset added
				// by generateMultiAxisLineChart is styled.
				int rendererIndex = 0;
				XYItemRenderer r = xyPlot.getRenderer(rendererIndex);

				while (r != null)
				{
					if (r instanceof XYLineAndShapeRenderer)
					{

						XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer)r;
						renderer.setBaseShapesVisible(true);
						renderer.setBaseShapesFilled(true);
					}

					// Colors only the first seriesLength indexes, up to the ten palette entries;
					// renderers after the first get tinted colors.
					for (int i = 0; i < seriesLength; i++)
					{
						if (i < defaultChartColors.length)
						{
							r.setSeriesPaint(i, getMultiLineAxisColor(rendererIndex, defaultChartColors[i]));
						}
					}
					rendererIndex++;
					r = xyPlot.getRenderer(rendererIndex);
				}

				// Range axes are cast to NumberAxis only when the primary one is a NumberAxis, and
				// the loop stops at once when no font is configured.
				if (xyPlot.getRangeAxis() instanceof NumberAxis)
				{
					for (int raxiscount = 0; font != null && raxiscount < xyPlot.getRangeAxisCount(); raxiscount++)
					{
						NumberAxis naxis = (NumberAxis)xyPlot.getRangeAxis(raxiscount);
						if (naxis != null)
						{
							naxis.setLabelFont(font);
						}
					}
				}
				// Time charts show exactly the context's time frame: auto range is off and the
				// axis runs from start to end, so quiet periods at either end still take space. If
				// start is not before end, the range is not set and a warning is logged.
				if (xyPlot.getDomainAxis() instanceof DateAxis)
				{
					DateAxis axis = (DateAxis)xyPlot.getDomainAxis();
					// Tick labels use the shared default time format from ConvertingDateFormat.
					axis.setDateFormatOverride(ConvertingDateFormat.defaultTimeFormat);
					if (font != null && axis != null)
					{
						axis.setLabelFont(font);
					}
					axis.setAutoRange(false);

					Date start = context.getTimeFrame().getStartTimeAsDate();
					Date end = context.getTimeFrame().getEndTimeAsDate();

					if (start.before(end))
					{
						if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE))
						{
							trace.log(TraceLevel.VERBOSE, "Setting DateAxis range to [" + start + "] to [" + end + "]");
						}
						axis.setRange(start, end);
					} else
					{
						trace.log(TraceLevel.WARNING,
								"Unable to set chart start/end time to match timeframe; start not before end! " + context);
					}
				} else
				{
					// XY charts made 3D by generateLineCharts land here, since their domain axis
					// is a NumberAxis3D.
					trace.log(TraceLevel.DEBUG, "Chart Axis is not a DateAxis, class = "
							+ xyPlot.getDomainAxis().getClass().getName());
				}
			}

			// Only renderer 0 is styled for category plots, which covers every dataset of the
			// multi-axis bar chart because they share it.
			if (plot instanceof CategoryPlot)
			{

				CategoryPlot categoryPlot = (CategoryPlot)plot;

				categoryPlot.setDomainGridlinePaint(Color.white);
				categoryPlot.setRangeGridlinePaint(Color.white);
				categoryPlot.setAxisOffset(new RectangleInsets(0.0, 0.0, 0.0, 0.0));
				categoryPlot.setRangeCrosshairVisible(false);

				CategoryAxis axis = categoryPlot.getDomainAxis();

				if (font != null && axis != null)
				{
					axis.setLabelFont(font);
				}

				// The domain axis shows no tick marks but keeps its labels.
				axis.setTickMarksVisible(false);
				axis.setTickLabelsVisible(true);

				for (int raxiscount = 0; font != null && raxiscount < categoryPlot.getRangeAxisCount(); raxiscount++)
				{
					ValueAxis vaxis = categoryPlot.getRangeAxis(raxiscount);

					if (vaxis != null)
					{
						vaxis.setLabelFont(font);
					}
				}

				CategoryItemRenderer r = categoryPlot.getRenderer();

				if (r instanceof BarRenderer)
				{
					BarRenderer barRenderer = (BarRenderer)r;

					// A 1% gap between bars in a category, and bars no wider than half of the
					// available space.
					barRenderer.setItemMargin(0.01);
					barRenderer.setMaximumBarWidth(0.5);
				}
				// Bars get a GradientPaint from the palette color to a lighter shade.
				for (int i = 0; i < seriesLength; i++)
				{
					if (i < defaultChartColors.length)
						r.setSeriesPaint(i, getGradientPaint(defaultChartColors[i]));
				}

			}

			if (plot instanceof PiePlot)
			{
				PiePlot piePlot = (PiePlot)plot;

				piePlot.setOutlinePaint(null);
				// Pie plots start at 290 degrees and run clockwise with no outline; 3D pies are
				// half transparent.
				piePlot.setStartAngle(290);
				piePlot.setDirection(Rotation.CLOCKWISE);

				if (piePlot instanceof PiePlot3D)
					piePlot.setForegroundAlpha(0.50f);

				if (font != null)
					piePlot.setLabelFont(font);

				// Sections are colored by index, first ten only.
				for (int i = 0; i < seriesLength; i++)
				{
					if (i < defaultChartColors.length)
						piePlot.setSectionPaint(i, defaultChartColors[i]);
				}
			}
			// The legend is added after the plot styling, inside the same try block.
			formatLegend(chart, renderParameters, context);
		} catch (Throwable unexpected)
		{
			trace.log(TraceLevel.ERROR, "Unexpected Throwable while formatting chart", unexpected);
		}
	}

	protected GradientPaint getGradientPaint(Color primaryColor)
	{
		// The second color is the primary lightened by 90 per channel and clipped, so (60,166,224)
		// gives (150,255,255). Both gradient points lie at the origin.
		return new GradientPaint(0.0f, 0.0f, primaryColor, 0.0f, 0.0f, modifyColor(primaryColor, 90));
	}

	protected Color modifyColor(Color color, int delta)
	{
		// Applies the same delta to all three channels.
		return modifyColor(color, delta, delta, delta);

	}

	protected Color modifyColor(Color color, int deltaRed, int deltaGreen, int deltaBlue)
	{
		// A null color yields null rather than an exception.
		if (color == null)
			return null;

		return new Color(clipColorValue(color.getRed() + deltaRed), clipColorValue(color.getGreen() + deltaGreen),
				clipColorValue(color.getBlue() + deltaBlue));

	}

	protected int clipColorValue(int color)
	{
		// Clamps to 0..255, the range the Color constructor accepts: 314 becomes 255 and -5
		// becomes 0.
		if (color < 0)
			return 0;
		if (color > 255)
			return 255;

		return color;
	}

	protected void formatLegend(JFreeChart chart, HashMap renderParameters, UIContext context)
	{
		// The legend is built from the plot's legend items; for multi-axis bar charts
		// MultiAxisCategoryPlot limits these to the primary renderer.
		String legendPosition = getChartLegendPosition(renderParameters);

		trace.log(TraceLevel.DIAGNOSTIC, "formatLegend called, legendPosition = " + legendPosition);

		// Charts are created without a legend, so hidden simply means none is added.
		if (CHART_LEGEND_HIDDEN.equals(legendPosition))
			return;

		LegendTitle legend = new LegendTitle(chart.getPlot());

		positionLegend(legend, legendPosition);

		legend.setBackgroundPaint(Color.white);
		legend.setBorder(BlockBorder.NONE);
		legend.setMargin(new RectangleInsets(0.0, 0.0, 0.0, 0.0));
		legend.setPadding(new RectangleInsets(0.0, 0.0, 0.0, 0.0));

		// The item font is the configured font when there is one, and is then resized to 9 point
		// in every case, so JFreeChart's default legend font is shrunk too.
		Font font = getChartFont(context);

		if (font != null)
			legend.setItemFont(font);

		legend.setItemFont(legend.getItemFont().deriveFont(DEFAULT_FONT_SIZE));

		chart.addLegend(legend);

	}

	protected void positionLegend(LegendTitle legend, String legendPosition)
	{

		// Exact string compares; an unrecognised value leaves the LegendTitle's own position.
		if (CHART_LEGEND_RIGHT.equals(legendPosition))
			legend.setPosition(RectangleEdge.RIGHT);

		if (CHART_LEGEND_LEFT.equals(legendPosition))
			legend.setPosition(RectangleEdge.LEFT);

		if (CHART_LEGEND_TOP.equals(legendPosition))
			legend.setPosition(RectangleEdge.TOP);

		if (CHART_LEGEND_BOTTOM.equals(legendPosition))
			legend.setPosition(RectangleEdge.BOTTOM);

	}

	/**
	 * Same grouping and series building as generateMultiAxisLineChart, without legend ordering,
	 * the display-units flag or shared axes: each unit pair becomes a separate time series or XY
	 * line chart.
	 */
	protected JFreeChart[] generateLineCharts(List metricMapList, List metricsToRender, HashMap renderParameters,
			MetricsQueryResponse metricsResponse, boolean create3DChart)
	{

		UIContext context = metricsResponse.getQueryContext();
		int maxLegendLength = getChartLegendMaxLength(renderParameters);
		// we use a map as a convenience to group datasets together with the
		// same XAxis
		HashMap seriesCollectionMap = new HashMap();
		MetricConverterAndFormatter converter = MetricConverterAndFormatter.getInstance();

		// As in the multi-axis version, the cap counts series created, not points.
		int numberOfMetricsToChart = getNumberOfMetricsToChart(renderParameters);
		int numberOfMetricsCharted = 0;

		// iterate over the MetricMapList; each MetricMap should contain
		// metrics for just ONE entity (e.g. Server, DatabaseSchema, etc).
		Iterator metricListIter = metricMapList.iterator();
		while (metricListIter.hasNext())
		{

			MetricMap metricMap = (MetricMap)metricListIter.next();

			Iterator metricsToChartIter = metricsToRender.iterator();

			String metricGroupName = MetricUtil.createMetricGroupingName(metricsResponse.getMetricGrouping(), metricMap);

			while (metricsToChartIter.hasNext())
			{

				String metricName = metricsToChartIter.next().toString();

				// Series key: the group name and metric name joined by a space and trimmed.
				String groupedMetricName = (metricGroupName + " " + metricName).trim();
				trace.log(TraceLevel.VERBOSE, "Recording chart data point for metric " + groupedMetricName);

				Metric metric = metricMap.getMetric(metricName);

				ChartableMetric yAxisMetric = null;
				if (metric == null)
				{
					trace.log(TraceLevel.DEBUG, "ChartMetricRenderer asked to render non-existent metric '" + metricName
							+ "'; skipping..");
				} else if (metric instanceof ChartableMetric)
				{
					yAxisMetric = (ChartableMetric)metric;
				} else
				{
					trace.log(TraceLevel.DEBUG, "ChartMetricRenderer asked to render non-chartable metric '" + metricName
							+ "'; skipping..");
				}

				// A y metric whose x metric is missing from the map is skipped.
				if (yAxisMetric != null && metricMap.getMetric(yAxisMetric.getXAxisMetricName()) != null)
				{

					Metric xAxisMetric = metricMap.getMetric(yAxisMetric.getXAxisMetricName());

					// we use this so that we don't end up with each xaxis on its own line
					ChartAxes chartAxes = new ChartAxes(xAxisMetric.getPreferredDisplayUnits(), yAxisMetric
							.getPreferredDisplayUnits());

					HashMap xySeriesMap = (HashMap)seriesCollectionMap.get(chartAxes);

					if (xySeriesMap == null)
					{
						if (numberOfMetricsToChart < 0 || numberOfMetricsCharted < numberOfMetricsToChart)
						{
							xySeriesMap = new HashMap();
							seriesCollectionMap.put(chartAxes, xySeriesMap);
						}
					}

					if (xySeriesMap != null)
					{
						Object o = (Series)(xySeriesMap.get(groupedMetricName));
						if (o == null)
						{
							if (numberOfMetricsToChart < 0 || numberOfMetricsCharted < numberOfMetricsToChart)
							{
								// Counted at series creation, so the cap limits lines, not points.
								numberOfMetricsCharted++;
								// Create new xy series if xy series does not yet exist
								String localizedLegendName = getLocalizedLegendName(context, yAxisMetric, metricMap);

								// A time x unit gives a TimeSeries, and any other unit gives an
								// XYSeries.
								if (xAxisMetric.getPreferredDisplayUnits() == MetricUnit.TIME)
								{
									String seriesName = trimString(localizedLegendName, maxLegendLength);
									trace.log(TraceLevel.VERBOSE, "Creating a TimeSeries (legend = '" + seriesName
											+ "') for metric " + metricName + "; preferred display unit = "
											+ xAxisMetric.getPreferredDisplayUnits().getName());
									o = new TimeSeries(seriesName, FixedMillisecond.class);

									xySeriesMap.put(groupedMetricName, o);
								} else
								{
									trace.log(TraceLevel.VERBOSE, "Creating a XYSeries for metric " + metricName
											+ "; preferred display unit = " + xAxisMetric.getPreferredDisplayUnits().getName());
									o = new XYSeries(trimString(localizedLegendName, maxLegendLength));

									xySeriesMap.put(groupedMetricName, o);
								}
							}
						}
						if (o != null)
						{
							// Add value to corresponding xy series

							// we want the converted version of the XAxis and YAxis metric values so that they are formatted well in the graph
							Metric convertedXMetric = (Metric)(converter.convert(xAxisMetric));
							Metric convertedYMetric = (Metric)(converter.convert(yAxisMetric));

							try
							{
								if (convertedXMetric.getDefaultUnits() == MetricUnit.TIME)
								{
									if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE))
									{
										trace.log(TraceLevel.VERBOSE, "Attempting to cast "
												+ convertedXMetric.getValue().getClass() + " to a Date");
										trace.log(TraceLevel.VERBOSE, "Attempting to cast " + o.getClass() + " to a TimeSeries");
										if (convertedYMetric.getValue() != null)
											trace.log(TraceLevel.VERBOSE, "Attempting to cast "
													+ convertedYMetric.getValue().getClass() + " to a Number");

										trace.log(TraceLevel.VERBOSE, "Original Y Metric =  " + yAxisMetric);
										trace.log(TraceLevel.VERBOSE, "Converted Y Metric =  " + convertedYMetric);
									}

									// A null y is plotted as 0.0, and a non-numeric y is logged
									// and dropped.
									if (convertedYMetric.getValue() != null && convertedYMetric.getValue() instanceof Number)
									{
										((TimeSeries)o).add(new FixedMillisecond((Date)convertedXMetric.getValue()),
												(Number)convertedYMetric.getValue());
									} else if (convertedYMetric.getValue() == null)
									{
										trace.log(TraceLevel.INFO, "Metric " + convertedYMetric.getName()
												+ " is null; charting a value of 0.0 in it's place...");
										((TimeSeries)o).add(new FixedMillisecond((Date)convertedXMetric.getValue()),
												new Double(0.0));
									} else
									{
										trace.log(TraceLevel.ERROR, "Metric " + convertedYMetric.getName()
												+ " should be Chartable, but is not a Number; skipping");
									}

								} else
								{
									((XYSeries)o).add((Number)convertedXMetric.getValue(), (Number)convertedYMetric.getValue());
								}
							} catch (SeriesException duplicateRowsInDatabase)
							{
								trace
										.log(
												TraceLevel.ERROR,
												"Duplicate rows found in Database!  This implies corrupted data in the database!  Only graphing original data point in chart.");
							}
						}
					}
				}
			}
		}
		// Now that all data have been recorded, build the chart
		ArrayList charts = new ArrayList();

		Set keySet = seriesCollectionMap.keySet();
		Iterator chartAxesIter = keySet.iterator();

		while (chartAxesIter.hasNext())
		{
			ChartAxes chartAxes = (ChartAxes)chartAxesIter.next();
			HashMap xySeriesMap = (HashMap)seriesCollectionMap.get(chartAxes);
			Object o = null;

			// Series of one unit pair share the x unit, so they form a single TimeSeriesCollection
			// or XYSeriesCollection.
			Iterator xySeriesIter = xySeriesMap.values().iterator();
			while (xySeriesIter.hasNext())
			{
				Series series = (Series)xySeriesIter.next();

				if (series instanceof TimeSeries)
				{
					if (o == null)
					{
						o = new TimeSeriesCollection();
					}
					((TimeSeriesCollection)o).addSeries((TimeSeries)series);
				} else
				{
					if (o == null)
					{
						o = new XYSeriesCollection();
					}
					((XYSeriesCollection)o).addSeries((XYSeries)series);
				}
			}

			if (o instanceof TimeSeriesCollection)
			{
				JFreeChart chart = ChartFactory.createTimeSeriesChart(null, localizeString(context, chartAxes
						.getXAxisUnit().getName()), localizeString(context, chartAxes.getYAxisUnit().getName()), (XYDataset)o,
						false, false, false);

				// For 3D, the renderer and both axes are replaced. The domain axis is then no
				// longer a DateAxis, so formatChart sets no time range for these charts.
				if (create3DChart)
				{
					XYPlot plot = (XYPlot)chart.getPlot();

					plot.setRenderer(new XYLine3DRenderer());
					plot.setRangeAxis(new NumberAxis3D(localizeString(context, chartAxes.getYAxisUnit().getName())));
					plot.setDomainAxis(new NumberAxis3D(localizeString(context, chartAxes.getXAxisUnit().getName())));
				}

				// The collection's series count is the number of series to color.
				formatChart(chart, ((AbstractXYDataset)o).getSeriesCount(), renderParameters, context);
				charts.add(chart);
			} else
			{
				JFreeChart chart = ChartFactory.createXYLineChart(null, localizeString(context, chartAxes.getXAxisUnit()
						.getName()), localizeString(context, chartAxes.getYAxisUnit().getName()), (XYDataset)o,
						PlotOrientation.VERTICAL, false, false, false);

				if (create3DChart)
				{
					XYPlot plot = (XYPlot)chart.getPlot();

					plot.setRenderer(new XYLine3DRenderer());
					plot.setRangeAxis(new NumberAxis3D(localizeString(context, chartAxes.getYAxisUnit().getName())));
					plot.setDomainAxis(new NumberAxis3D(localizeString(context, chartAxes.getXAxisUnit().getName())));
				}

				formatChart(chart, ((AbstractXYDataset)o).getSeriesCount(), renderParameters, context);
				charts.add(chart);
			}
		}

		return (JFreeChart[])charts.toArray(new JFreeChart[0]);

	}

	/**
	 * Builds one pie per unit pair from summary metrics. Each metric becomes a section keyed by
	 * its trimmed legend name, and a repeated name replaces the earlier section's value.
	 */
	protected JFreeChart[] generatePieCharts(List metricMapList, List metricsToRender, HashMap renderParameters,
			MetricsQueryResponse metricsResponse, boolean create3DChart)
	{

		if (metricMapList == null)
			return null;

		// we use a map as a convenience to group datasets together with the
		// same XAxis
		HashMap seriesCollectionMap = new HashMap();
		UIContext context = metricsResponse.getQueryContext();

		int maxLegendLength = getChartLegendMaxLength(renderParameters);

		int numberOfMetricsToChart = getNumberOfMetricsToChart(renderParameters);
		int numberOfMetricsCharted = 0;

		Iterator metricMapIter = metricMapList.iterator();
		while (metricMapIter.hasNext())
		{

			MetricMap metricMap = (MetricMap)metricMapIter.next();
			MetricConverterAndFormatter converter = MetricConverterAndFormatter.getInstance();

			Iterator metricsToChartIter = metricsToRender.iterator();

			while (metricsToChartIter.hasNext())
			{

				String metricName = metricsToChartIter.next().toString();

				trace.log(TraceLevel.VERBOSE, "Recording chart data point for metric " + metricName);

				// As in the bar charts, names that are not a ChartableMetric present in the
				// map are skipped.
				Metric metric = metricMap.getMetric(metricName);
				if (!(metric instanceof ChartableMetric))
					continue;
				ChartableMetric yAxisMetric = (ChartableMetric)metric;
				// The x metric only decides grouping here, since pies have no axes.
				Metric xAxisMetric = metricMap.getMetric(yAxisMetric.getXAxisMetricName());

				MetricUnit xAxisUnits = MetricUnit.UNITLESS;
				if (xAxisMetric == null)
				{
					trace.log(TraceLevel.WARNING, "Using UNITLESS xAxis: xAxisMetric is NULL for yAxisMetric " + yAxisMetric);
				} else
					xAxisUnits = xAxisMetric.getPreferredDisplayUnits();

				// we use this as a convenience object so that we don't end up with
				// each xaxis on its own line in the graph
				ChartAxes chartAxes = new ChartAxes(xAxisUnits, yAxisMetric.getPreferredDisplayUnits());

				DefaultPieDataset pieDataset = (DefaultPieDataset)seriesCollectionMap.get(chartAxes);

				if (pieDataset == null)
				{
					// A new pie is opened only while the cap allows another value.
					if (numberOfMetricsToChart < 0 || numberOfMetricsCharted < numberOfMetricsToChart)
					{
						pieDataset = new DefaultPieDataset();
						seriesCollectionMap.put(chartAxes, pieDataset);
					}
				}

				if (pieDataset != null)
				{

					// we want the converted version of the YAxis metric value so that it is formatted well in the graph
					Metric convertedYMetric = (Metric)(converter.convert(yAxisMetric));

					String localizedLegendName = getLocalizedLegendName(context, yAxisMetric, metricMap);

					// The cap counts sections across all pies.
					if (numberOfMetricsToChart < 0 || numberOfMetricsCharted < numberOfMetricsToChart)
					{
						numberOfMetricsCharted++;
						pieDataset.setValue(trimString(localizedLegendName, maxLegendLength), (Number)(convertedYMetric
								.getValue()));
					}
				}
			}
		}

		ArrayList charts = new ArrayList();

		// Now that we have all of the data in the data structure, create the indivudual JFreeChart charts
		Set keySet = seriesCollectionMap.keySet();
		Iterator chartAxesIter = keySet.iterator();

		while (chartAxesIter.hasNext())
		{
			ChartAxes chartAxes = (ChartAxes)chartAxesIter.next();
			DefaultPieDataset pieDataset = (DefaultPieDataset)seriesCollectionMap.get(chartAxes);
			JFreeChart chart = null;

			// No title, legend, tooltips or URLs; formatLegend adds the legend.
			if (create3DChart)
				chart = ChartFactory.createPieChart3D(null, pieDataset, false, false, false);
			else
				chart = ChartFactory.createPieChart(null, pieDataset, false, false, false);

			// The item count sets how many sections get palette colors.
			formatChart(chart, pieDataset.getItemCount(), renderParameters, context);

			charts.add(chart);
		}

		return (JFreeChart[])charts.toArray(new JFreeChart[0]);
	}

	/**
	 * HashMap key that groups metrics by x and y display unit; two metrics share a dataset or
	 * chart exactly when both units are equal.
	 */
	class ChartAxes
	{
		private MetricUnit xAxisUnit;
		private MetricUnit yAxisUnit;

		/**
		 * Null units become UNITLESS, so hashCode and equals never call methods on null.
		 */
		public ChartAxes(MetricUnit x, MetricUnit y)
		{
			xAxisUnit = x;
			yAxisUnit = y;

			// force these to not be null due to the hashcode implementation
			if (xAxisUnit == null)
				xAxisUnit = MetricUnit.UNITLESS;

			if (yAxisUnit == null)
				yAxisUnit = MetricUnit.UNITLESS;

		}

		/**
		 * Hash of the concatenated unit names. Pairs such as ab with c and a with bc collide, but
		 * equals still tells them apart.
		 */
		public int hashCode()
		{
			// * can assume that units are non-null
			return (xAxisUnit.getName() + yAxisUnit.getName()).hashCode();
		}

		public boolean equals(Object o)
		{
			if (o == null)
			{
				return false;
			} else if (o instanceof ChartAxes)
			{
				ChartAxes c = (ChartAxes)o;

				// Equality compares both units with MetricUnit.equals.
				return c.xAxisUnit.equals(xAxisUnit) && c.yAxisUnit.equals(yAxisUnit);
			} else
			{
				return false;
			}
		}

		public MetricUnit getXAxisUnit()
		{
			return xAxisUnit;
		}

		public MetricUnit getYAxisUnit()
		{
			return yAxisUnit;
		}
	}

	/**
	 * CategoryPlot used only for the multi-axis bar chart, so the legend comes from the primary
	 * dataset and renderer alone.
	 */
	class MultiAxisCategoryPlot extends CategoryPlot
	{

		static final long serialVersionUID = 123478623489567L;

		/**
		 * Passes the primary dataset, axes and renderer straight to CategoryPlot.
		 */
		public MultiAxisCategoryPlot(CategoryDataset categoryDataset, CategoryAxis domainAxis, ValueAxis rangeAxis,
				CategoryItemRenderer renderer1)
		{

			super(categoryDataset, domainAxis, rangeAxis, renderer1);
		}

		/**
		 * Returns the legend items of the primary renderer only, or an empty
		 * collection when there is no dataset or renderer.
		 */
		public LegendItemCollection getLegendItems()
		{
			// result is the Collection of LegendItem objects
			LegendItemCollection result = new LegendItemCollection();
			// generateMultiAxisBarChart pads every dataset to the same row keys, so the primary
			// dataset holds a row for each charted metric and this legend can name them all
			// without repeating entries from other datasets.
			CategoryDataset dataset = getDataset();
			if (dataset != null)
			{
				CategoryItemRenderer renderer = getRenderer();
				if (renderer != null)
					result = renderer.getLegendItems();
			}

			return result;
		}
	}
}
