/*
 * Renders metrics as HTML table cells with a severity image (low, medium or high). The image is
 * chosen by comparing each countable metric's value against that metric's yellow and red
 * thresholds. getRenderParametersList declares the settings a user can supply: the detail level,
 * where values are shown, and for each countable, non-time metric a direction plus two threshold
 * values. Render picks summary or per-row data from the query response and hands it to the
 * inherited table rendering, which builds cells through generateTableRow. generateTableRow asks
 * determineCurrentStatusOfMetric for a status code, which reads the same parameter names back from
 * the render parameter map and falls back to defaults when a setting is absent or blank.
 */
package com.sydalia.javaperf.ui.services.render;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.services.Countable;
import com.sydalia.javaperf.ui.services.DoubleMetricFactoryParameter;
import com.sydalia.javaperf.ui.services.EnumerationMetricFactoryParameter;
import com.sydalia.javaperf.ui.services.GroupedMetricMapKey;
import com.sydalia.javaperf.ui.services.Metric;
import com.sydalia.javaperf.ui.services.MetricMap;
import com.sydalia.javaperf.ui.services.MetricUnit;
import com.sydalia.javaperf.ui.services.MetricUtil;
import com.sydalia.javaperf.ui.services.MetricsFactory;
import com.sydalia.javaperf.ui.services.MetricsQueryResponse;
import com.sydalia.javaperf.ui.services.UIContext;
import com.sydalia.javaperf.ui.services.html.Image;
import com.sydalia.javaperf.ui.services.html.TableCell;
import com.sydalia.javaperf.ui.services.html.TableRow;
import com.sydalia.javaperf.ui.services.units.conversion.MetricConverterAndFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TrafficLightRenderer
	extends TabularMetricRenderer
{
	protected static Trace trace = Trace.getInstance(TrafficLightRenderer.class);
	
	/**
	 * Bounds passed to each threshold parameter as its allowed range.
	 */
	public static final double MIN_THRESHOLD = Double.MIN_VALUE;
	public static final double MAX_THRESHOLD = Double.MAX_VALUE;

	/**
	 * Render parameter key whose value decides whether the formatted value is printed next to the
	 * image or only carried as the image's alt text.
	 */
	protected static final String DISPLAY_VALUE_SETTING = "disp.values";
	protected static final String DISPLAY_VALUE_IN_TABLE = "disp.in.table";
	protected static final String DISPLAY_VALUE_TOOLTIP_ONLY = "disp.tooltip";

	protected static final String DEFAULT_DISPLAY_VALUE = DISPLAY_VALUE_IN_TABLE;

	protected static final String GREATER_THAN = "gt";
	protected static final String LESS_THAN = "lt";

	/**
	 * Status codes returned by determineCurrentStatusOfMetric; LOW, MEDIUM and RED also select the
	 * image, while -1 means no image and the value printed as text.
	 */
	protected static final int NO_THRESHOLD_APPLIES = -1;
	protected static final int LOW_THRESHOLD = 0;
	protected static final int MEDIUM_THRESHOLD = 1;
	protected static final int RED_THRESHOLD = 2;
	
	/**
	 * Suffixes appended to a metric name to form its parameter keys; for a metric named "hits" the
	 * keys are "hitsy.t", "hitsr.t" and "hitst.dir".
	 */
	protected static final String YELLOW_LOCALIZATION_KEY = "y.t";
	protected static final String RED_LOCALIZATION_KEY = "r.t";
	protected static final String THRESHOLD_LOCALIZATION_KEY = "t.dir";

	/**
	 * Key for the detail level; the summary level renders the response's summary metrics, the
	 * detailed level renders every query result row.
	 */
	public static final String TRAFFIC_DETAIL_LEVEL = "trafficlight.detail.level";
	public static final String SUMMARY_DETAIL_LEVEL = "summary.trafficlight.detail";
	public static final String DETAILED_DETAIL_LEVEL = "detailed.trafficlight.level";
	public static final String DEFAULT_TRAFFIC_DETAIL_LEVEL = SUMMARY_DETAIL_LEVEL;
	
	/**
	 * Return a List of RenderParameters which this renderer requires to generate the
	 * output.  Each metric in the system will be checked for its thresholds.
	 */
	@Override
	public List getRenderParametersList(RenderContext renderContext) {
		// Builds a fresh list on every call; the two global settings always come first, followed
		// by three entries per qualifying metric, so with four qualifying metrics the list holds
		// fourteen parameters.
		ArrayList result = new ArrayList();
		
		List possibleDetailLevels = Arrays.asList(new String[] {SUMMARY_DETAIL_LEVEL,
				DETAILED_DETAIL_LEVEL});
		result.add(new EnumerationMetricFactoryParameter(TRAFFIC_DETAIL_LEVEL, DEFAULT_TRAFFIC_DETAIL_LEVEL,
				possibleDetailLevels));

		List possibleDisplayValues = Arrays.asList(new String[] {DISPLAY_VALUE_IN_TABLE, DISPLAY_VALUE_TOOLTIP_ONLY});
		result.add(new EnumerationMetricFactoryParameter(DISPLAY_VALUE_SETTING, DEFAULT_DISPLAY_VALUE,
				possibleDisplayValues));

		// Any exception while reading the factory is logged and the parameters gathered so far are
		// still returned, so a failing factory still yields at least the two global settings.
		try {
			MetricsFactory factory = renderContext.getMetricsFactory();
			if (factory != null) {
				List metrics = factory.getAvailableMetrics();
				if (metrics != null && !metrics.isEmpty()) {
					Iterator iter = metrics.iterator();
					while (iter.hasNext()) {
						Metric metric = (Metric) iter.next();
						// The threshold parameters are named with the same helpers that
						// determineCurrentStatusOfMetric later uses for its lookup, so a value set
						// here is the one that lookup finds.
						if (metric instanceof Countable &&
								metric.getPreferredDisplayUnits() != MetricUnit.TIME)
						{
							// Only support Countable metrics that are not displayed as time
							trace.log(TraceLevel.DEBUG, "Adding threshold renderParameter for metric " + metric.getName());
	
							// Threshold direction plus yellow and red threshold values, keyed by metric name
							List possibleThresholdSettings = Arrays.asList(new String[] { GREATER_THAN, LESS_THAN });
							// The localization key pair is the metric name plus the direction
							// suffix, matching the parameter name built by
							// getThresholdSettingParameterName.
							result.add(new EnumerationMetricFactoryParameter(getThresholdSettingParameterName(metric),
									getDefaultThresholdSetting(metric),
									possibleThresholdSettings,
									new String[] { metric.getName(), THRESHOLD_LOCALIZATION_KEY }));
	
							// The yellow and red thresholds are offered with the defaults of the
							// default direction, greater-than: 0.25 for yellow and 0.5 for red.
							result.add(new DoubleMetricFactoryParameter(getThresholdParameterName(metric, MEDIUM_THRESHOLD),
									getDefaultThreshold(metric, MEDIUM_THRESHOLD, getDefaultThresholdSetting(metric)),
									MIN_THRESHOLD,
									MAX_THRESHOLD,
									getDisplayLocalizationKeys(metric, MEDIUM_THRESHOLD)));
	
							result.add(new DoubleMetricFactoryParameter(getThresholdParameterName(metric, RED_THRESHOLD),
									getDefaultThreshold(metric, RED_THRESHOLD, getDefaultThresholdSetting(metric)),
									MIN_THRESHOLD,
									MAX_THRESHOLD,
									getDisplayLocalizationKeys(metric, RED_THRESHOLD)));
						} else {
							trace.log(TraceLevel.DEBUG, "Skipping metric " + metric.getName() + " (not countable)");
						}
					}
				} else {
					trace.log(TraceLevel.DEBUG, "No Metrics to generate renderParameters for (list = " + metrics +"), factory = " + factory.getClass().getName());
				}
			} else {
				trace.log(TraceLevel.DEBUG, "No MetricFactory to generate renderParameters for...");
			}
		} catch (Exception unexpected) {
			trace.log(TraceLevel.WARNING, "Unexpected Exception getting renderParameters", unexpected);
		}
		return result;
	}

	/**
	 * A missing or whitespace-only value falls back to the summary level, so callers never get
	 * null.
	 */
	protected String getTrafficLightDetailLevel(HashMap renderParameters) {
		String detailLevel = (String) renderParameters.get(TRAFFIC_DETAIL_LEVEL);
		if (detailLevel == null || "".equals(detailLevel.trim())) {
			trace.log(TraceLevel.DEBUG, TRAFFIC_DETAIL_LEVEL + " not specified, using default value: " + SUMMARY_DETAIL_LEVEL);
			detailLevel = SUMMARY_DETAIL_LEVEL;
		}
		return detailLevel;
	}
	
	/**
	 * Same fallback rule as the detail level: a missing or blank value yields
	 * DISPLAY_VALUE_IN_TABLE.
	 */
	protected String getDisplayValueSetting(HashMap renderParameters) {
		String displayValueSetting = (String) renderParameters.get(DISPLAY_VALUE_SETTING);
		if (displayValueSetting == null || "".equals(displayValueSetting.trim())) {
			trace.log(TraceLevel.DEBUG, DISPLAY_VALUE_SETTING + " not specified, using default value: " + DISPLAY_VALUE_IN_TABLE);
			displayValueSetting = DISPLAY_VALUE_IN_TABLE;
		}
		return displayValueSetting;
	}

	/**
	 * Any level other than MEDIUM_THRESHOLD, including LOW_THRESHOLD, gets the red default. Red
	 * lies beyond yellow in the direction of the threshold setting, so that yellow is reachable.
	 */
	protected double getDefaultThreshold(Metric metric, int threshold_level, String threshold_setting) {
		// Default thresholds are as follows:
		// GREATER_THAN: MEDIUM - 25%, RED - 50%
		// any other setting (LESS_THAN): MEDIUM - 50%, RED - 25%
		if ((threshold_level == MEDIUM_THRESHOLD) != GREATER_THAN.equals(threshold_setting)) {
			// Reached when the level test and the direction test disagree: red under greater-than
			// gets 0.5 and yellow under less-than gets 0.5. A rising value therefore meets yellow
			// (0.25) before red (0.5), and a falling value meets yellow (0.5) before red (0.25).
			return .5d;
		} else {
			return .25d;
		}
	}
	
	/**
	 * Every metric defaults to greater-than; getCurrentThresholdSetting and getMetricThreshold
	 * both rely on this when no direction is configured.
	 */
	protected String getDefaultThresholdSetting(Metric metric) {
		return GREATER_THAN;
	}

	protected String getThresholdSettingParameterName(Metric metric) {
		return metric.getName() + THRESHOLD_LOCALIZATION_KEY;
	}

	/**
	 * Any level other than MEDIUM_THRESHOLD maps to the red key, so LOW_THRESHOLD has no parameter
	 * of its own.
	 */
	protected String getThresholdParameterName(Metric metric, int threshold_level)
	{
		if (threshold_level == MEDIUM_THRESHOLD) {
			return metric.getName() + YELLOW_LOCALIZATION_KEY;
		} else {
			return metric.getName() + RED_LOCALIZATION_KEY;
		}
	}

	protected String[] getDisplayLocalizationKeys(Metric metric, int threshold_level) {
		if (threshold_level == MEDIUM_THRESHOLD) {
			return new String[] { metric.getName(), YELLOW_LOCALIZATION_KEY };
		} else {
			return new String[] { metric.getName(), RED_LOCALIZATION_KEY };
		}
	}
	
	/**
	 * Returns an empty string for a null response, a null context or no selected metrics. The
	 * summary level renders only the response's summary metric maps. Otherwise the query result
	 * rows are rendered as one table, or as one table per group when a metric grouping is present,
	 * each group preceded by a spacing line break.
	 */
	public String Render(MetricsQueryResponse metricsResponse, RenderContext renderContext) {
		if (metricsResponse == null) {
			trace.log(TraceLevel.WARNING, getClass().getName() + ".render() called with a null response object; returning empty string");
			return "";
		}
		
		if (renderContext == null) {
			trace.log(TraceLevel.WARNING, getClass().getName() + ".render() called with a null RenderContext; returning empty string");
			return "";
		}

		List metricsToRender = renderContext.getMetricsToRender();
		HashMap renderParameters = renderContext.getRenderParameters();
		String detailLevel = getTrafficLightDetailLevel(renderParameters);
		if (metricsToRender == null || metricsToRender.isEmpty()) {
			return "";
		} else if (SUMMARY_DETAIL_LEVEL.equals(detailLevel)) {
			return render(metricsResponse.getSummaryMetrics(), metricsToRender, renderParameters, metricsResponse);
		} else {
			// Since there can be many metricMaps, we may need to iterate over all of them
			StringBuffer result = new StringBuffer();
			List queryResults = metricsResponse.getQueryResults();

			List metricGrouping = metricsResponse.getMetricGrouping();
			if (metricGrouping == null || metricGrouping.isEmpty()) {
				result.append(render(queryResults, metricsToRender, renderParameters, metricsResponse));
			} else {
				// The group tables follow the HashMap's key iteration, so their order is not tied
				// to the order of the grouping list.
				HashMap groupedMetrics = MetricUtil.groupMetricMaps(metricGrouping, queryResults);
				Iterator keyIter = groupedMetrics.keySet().iterator();
				while (keyIter.hasNext()) {
					GroupedMetricMapKey key = (GroupedMetricMapKey) keyIter.next();
					List metricMapList = (List) groupedMetrics.get(key);
					result.append("&nbsp;<br>\n");
					result.append(render(metricMapList, metricsToRender, renderParameters, metricsResponse));
				}
			}

			return result.toString();
		}
	}

	@Override
	protected TableRow generateTableRow(MetricMap metricMap, List metricsToRender, UIContext context, String cssStyle, HashMap renderParameters) {
		MetricConverterAndFormatter formatter = MetricConverterAndFormatter.getInstance();
		String displayValueSetting = getDisplayValueSetting(renderParameters);
		TableRow row = new TableRow();
		row.setCssClass(cssStyle);
		Iterator iter = metricsToRender.iterator();
		while (iter.hasNext()) {
			Metric metric = metricMap.getMetric(iter.next().toString());
			Metric convertedMetric = (Metric) formatter.convert(metric);
			TableCell tableCell = new TableCell();
			tableCell.setAlign("left");
			if (convertedMetric != null) {
				if (convertedMetric.getValue() == null) {
					trace.log(TraceLevel.DIAGNOSTIC, "Got a null convertedMetric value; checking for numeric unit (class = " + convertedMetric.getClass().getName() + ")...");
					tableCell.add(localizeString(context, "NA"));
				} else {
					tableCell.setNowrap(true);
					// The display value is the converted, formatted number followed by the
					// localized short name of the default unit. It is also the image's alt text,
					// which is how tooltip-only mode still exposes the value.
					String displayValue = formatter.convertAndFormat(convertedMetric) + localizeString(context, convertedMetric.getDefaultUnits().getShortFormatName());
					if (convertedMetric instanceof Countable) {
						// Only handle countable metric types...
						// Determine if the metric is "Not a Number"
						boolean isNan = false;
						try {
							// NaN is tested only when the original metric is not displayed as
							// time; any exception from reading the double value is treated like
							// NaN and also prints "NA".
							if(!metric.getPreferredDisplayUnits().equals(MetricUnit.TIME) &&
							   (Double.isNaN(convertedMetric.getDoubleValue()))) {
									isNan = true;
							}
						} catch (Exception invalidNumber) {
							if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
								trace.log(TraceLevel.DEBUG, "convertedMetric " + metric.getName() + " is not a valid Double...");
							}
							isNan = true;
						}

						if (isNan) {
							tableCell.add(localizeString(context, "NA"));
						} else {
							// Handle all numeric types the same...
							boolean alwaysPrintValue = false;
							int currentStatus = determineCurrentStatusOfMetric(renderParameters, convertedMetric);

							if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC)) {
								trace.log(TraceLevel.DIAGNOSTIC, "Displaying metric "
										+ metric.getName() + ", value = " + metric.getValue()
										+ ", convertedValue = " + convertedMetric.getValue()
										+ ", displayValue = " + displayValue
										+ ", currentStatus = " + currentStatus);
							}

							// Render the status image when a threshold applies
							switch (currentStatus) {
								// Each of the three severity levels adds its matching image with
								// the value as alt text. NO_THRESHOLD_APPLIES falls to the default
								// branch, which adds no image and forces the value to be printed,
								// so the cell is not left empty.
								case LOW_THRESHOLD:
									tableCell.add(getImage(currentStatus, displayValue));
									break;
								case MEDIUM_THRESHOLD:
									tableCell.add(getImage(currentStatus, displayValue));
									break;
								case RED_THRESHOLD:
									tableCell.add(getImage(currentStatus, displayValue));
									break;
								default:
									// Always print the metric value...
									alwaysPrintValue = true;
							}

							// A display setting matching neither known value leaves the cell with
							// only the image, still left-aligned.
							if (alwaysPrintValue || DISPLAY_VALUE_IN_TABLE.equals(displayValueSetting)) {
								tableCell.add("&nbsp;");
								tableCell.add(displayValue);
							} else if (DISPLAY_VALUE_TOOLTIP_ONLY.equals(displayValueSetting)) {
								// Show only the image; the value is available as its alt text
								tableCell.setAlign("center");
							}
						}

					} else {
						tableCell.add(displayValue);
					}
				}
			} else {
				// The original metric may itself be null when the map has no entry for the name,
				// so its name is read only after a null check.
				String metricName = null;
				if (metric != null) {
					metricName = metric.getName();
				}
				trace.log(TraceLevel.WARNING, "convertedMetric NULL for metricName " + metricName + " (unconverted metric = " + metric + ")");
				tableCell.add("&nbsp;");
			}
			row.add(tableCell);
		}
		return row;
	}

	/**
	 * Starts at LOW_THRESHOLD and applies the yellow test, then the red test, so red wins when
	 * both hold. With the greater-than defaults (yellow 0.25, red 0.5), 0.3 gives MEDIUM and 0.6
	 * gives RED. With the less-than defaults (yellow 0.5, red 0.25), 0.3 gives MEDIUM and 0.1
	 * gives RED. A NumberFormatException from the value, or a non-countable metric, yields
	 * NO_THRESHOLD_APPLIES.
	 */
	protected int determineCurrentStatusOfMetric(HashMap detailedRenderContext,
			Metric metric)
	{
		String currentThresholdSetting = getCurrentThresholdSetting(detailedRenderContext, metric);
		int result = NO_THRESHOLD_APPLIES;

		if (metric instanceof Countable) {
			double yellowThreshold = getMetricThreshold(detailedRenderContext, metric, MEDIUM_THRESHOLD);
			double redThreshold = getMetricThreshold(detailedRenderContext, metric, RED_THRESHOLD);
			// getCurrentThresholdSetting never returns null, because blank settings fall back to
			// greater-than, so equals can be called on its result directly.
			if (currentThresholdSetting.equals(GREATER_THAN)) {
				result = LOW_THRESHOLD;
				try {
					if (metric.getDoubleValue() >= yellowThreshold) {
						result = MEDIUM_THRESHOLD;
					}
					if (metric.getDoubleValue() >= redThreshold) {
						result = RED_THRESHOLD;
					}
				} catch (NumberFormatException nfe) {
					trace.log(TraceLevel.DEBUG, "Unable to parse metric " + metric.getName() + " ( = " + metric.getValue() + ") into a Double", nfe);
					result = NO_THRESHOLD_APPLIES;
				}
			} else {
				// Any setting other than greater-than is treated as less-than
				result = LOW_THRESHOLD;
				try {
					if (metric.getDoubleValue() <= yellowThreshold) {
						result = MEDIUM_THRESHOLD;
					}
					if (metric.getDoubleValue() <= redThreshold) {
						result = RED_THRESHOLD;
					}
				} catch (NumberFormatException nfe) {
					trace.log(TraceLevel.DEBUG, "Unable to parse metric " + metric.getName() + " ( = " + metric.getValue() + ") into a Double", nfe);
					result = NO_THRESHOLD_APPLIES;
				}
			}
			if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC)) {
				trace.log(TraceLevel.DIAGNOSTIC,
						"Colored Metric " + getColorName(result) + ".  Configuration = "
								+ currentThresholdSetting + ", y=" + yellowThreshold
								+ ", r=" + redThreshold + ", Metric = " + metric);
			}
		} else {
			if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC)) {
				trace.log(TraceLevel.DIAGNOSTIC, "NOT Countable Metric (outputting without coloring):" + metric);
			}
		}
		
		return result;
	}

	/**
	 * Reads the metric's direction setting from the parameter map; a missing or whitespace-only
	 * value becomes the default direction from getDefaultThresholdSetting.
	 */
	private String getCurrentThresholdSetting(HashMap detailedRenderContext,
			Metric metric)
	{
		String parameterName = getThresholdSettingParameterName(metric);
		String result = (String) detailedRenderContext.get(parameterName);
		if (result == null || "".equals(result.trim())) {
			String defaultParameterValue = getDefaultThresholdSetting(metric);
			trace.log(TraceLevel.DEBUG, parameterName + " not specified, using default value: " + defaultParameterValue);
			result = defaultParameterValue;
		}
		return result;
	}

	/**
	 * Starts from the default for the current direction and replaces it only with a string that
	 * parses as a double. An unparseable string, including one made only of spaces, is logged and
	 * the default kept. For example, "0.8" gives 0.8, while "abc" for the red level under
	 * greater-than gives 0.5.
	 */
	private double getMetricThreshold(HashMap detailedRenderContext, Metric metric, int threshold)
	{
		String parameterName = getThresholdParameterName(metric, threshold);
		String thresholdStringValue = (String) detailedRenderContext.get(parameterName);
		double configuredThreshold = getDefaultThreshold(metric, threshold, getCurrentThresholdSetting(detailedRenderContext, metric));
		if (thresholdStringValue != null && !"".equals(thresholdStringValue)) {
			try {
				configuredThreshold = Double.parseDouble(thresholdStringValue);
				trace.log(TraceLevel.DEBUG, "Set " + parameterName + " to " + configuredThreshold);
			} catch (Throwable ignored) {
				trace.log(TraceLevel.DEBUG, "Ignoring non-numeric " + parameterName + ": " + thresholdStringValue);
			}
		}
		return configuredThreshold;
	}

	/**
	 * Used only to build diagnostic trace text.
	 */
	private String getColorName(int color) {
		String result = "NO_THRESHOLD";
		switch (color) {
			case MEDIUM_THRESHOLD:
				result = "orange";
				break;
			case RED_THRESHOLD:
				result = "red";
				break;
			case LOW_THRESHOLD:
				result = "yellow";
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Returns null for any code other than the three severity levels; generateTableRow calls it
	 * only for those three.
	 */
	protected Image getImage(int color, String altText) {
		Image result = null;
		switch (color) {
			case LOW_THRESHOLD:
				result = new Image("/indepthj2ee/images/severity/low_severity.gif", altText);
				break;
			case MEDIUM_THRESHOLD:
				result = new Image("/indepthj2ee/images/severity/medium_severity.gif", altText);
				break;
			case RED_THRESHOLD:
				result = new Image("/indepthj2ee/images/severity/high_severity.gif", altText);
				break;
			default:
				break;
		}
		return result;
	}

}
