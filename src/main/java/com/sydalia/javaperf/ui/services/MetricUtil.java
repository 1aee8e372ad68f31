package com.sydalia.javaperf.ui.services;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers for reading typed values from a MetricMap and for grouping maps by metric values.
 */
public class MetricUtil {
  private static Trace trace = Trace.getInstance(MetricUtil.class);
  public static final String DEFAULT_GROUP_NAME_SEPARATOR = ":";
private MetricUtil(){
  }

	/**
	 * Any exception, including a missing metric or a parse failure, is logged as a warning and
	 * defaultValue is returned.
	 */
	public static double getDoubleValue(MetricMap metricMap,
			String metricName, double defaultValue) {
		double result = defaultValue;
		try {
			result = MetricUtil.getDoubleValue(metricMap, metricName);
		} catch (Exception invalid) {
			trace.log(TraceLevel.WARNING,"Exception occurred trying to getDoubleValue from MetricMap", invalid);
		}

		return result;
	}

  /**
   * utility method to return the named Metric from the specified MetricMap as a primitive double value
   * 
   * @param metricMap MetricMap to search for metric in
   * @param metricName name of metric within MetricMap
   * @return primitive double value, if found
   * @throws NullPointerException if no metric of specified name is present in MetricMap, or metric
   *   has null value
   * @throws NumberFormatException if metric value is present in MetricMap but cannot be interpreted as a double
   */
	public static double getDoubleValue(MetricMap metricMap, String metricName)
			throws NumberFormatException {
		if (metricMap == null)
			throw new NullPointerException(
					"getDoubleValue called with null MetricMap");

		// Name lookup also searches the static metrics of the map, through getMetric.
		Metric metric = metricMap.getMetric(metricName);
		if (metric == null || metric.getValue() == null)
			throw new NullPointerException("No metric named '" + metricName
					+ "' found in MetricMap");

		return metric.getDoubleValue();
	}

  /**
   * utility method to get String value of a metric in the MetricMap
   * 
   * @param metricMap MetricMap to get Metric from
   * @param metricName String name of metric to return String value of
   * @return String value of the metric in the MetricMap. if metric cannot be
   *         found in MetricMap, returns defaultValue
   */
	public static String getStringValue(MetricMap metricMap, String metricName,
			String defaultValue) {

		String result = defaultValue;
		try {
			result = MetricUtil.getStringValue(metricMap, metricName);
		} catch (Exception invalid) {
			trace.log(TraceLevel.WARNING,"Exception occurred trying to getStringValue from MetricMap", invalid);
		}

		return result;
	}

  /**
   * utility method to get String value of a metric in the MetricMap
   * 
   * @param metricMap MetricMap to get Metric from
   * @param metricName String name of metric to return String value of
   * @return String value of the metric in the MetricMap
   * @throws NullPointerException if metric cannot be found in MetricMap
   */
	public static String getStringValue(MetricMap metricMap, String metricName) {
		if (metricMap == null)
			throw new NullPointerException(
					"getStringValue called with null MetricMap");

		// A metric whose value is null is not rejected here, unlike the double version; what is
		// returned then depends on Metric.getStringValue.
		Metric metric = metricMap.getMetric(metricName);
		if (metric == null)
			throw new NullPointerException("No metric named '" + metricName
					+ "' found in MetricMap");

		return metric.getStringValue();
	}

  /**
   * utility method to return the named Metric from the specified MetricMap as a primitive long value
   *
   * @param metricMap MetricMap to search for metric in
   * @param metricName name of metric within MetricMap
   * @return primitive long value, if found; otherwise defaultValue
   */
	public static long getLongValue(MetricMap metricMap, String metricName,
			long defaultValue) {
		long result = defaultValue;
		try {
			result = MetricUtil.getLongValue(metricMap, metricName);
		} catch (Exception invalid) {
			trace.log(TraceLevel.WARNING,"Exception occurred trying to getLongValue from MetricMap", invalid);
		}

		return result;
	}

  /**
   * utility method to return the named Metric from the specified MetricMap as a primitive long value
   * 
   * @param metricMap MetricMap to search for metric in
   * @param metricName name of metric within MetricMap
   * @return primitive long value, if found
   * @throws NullPointerException if no metric of specified name is present in the MetricMap
   * @throws NumberFormatException if metric value is present in MetricMap but cannot be interpreted as a long
   */
	public static long getLongValue(MetricMap metricMap, String metricName)
			throws NumberFormatException {
		if (metricMap == null)
			throw new NullPointerException(
					"getLongValue called with null MetricMap");

		Metric metric = metricMap.getMetric(metricName);
		if (metric == null)
			throw new NullPointerException("No metric named '" + metricName
					+ "' found in MetricMap");
		
    // null start and end times map to the extremes of the long range
		if(metric.getValue() == null && "start_time".equals(metricName))
			return Long.MAX_VALUE;
		if(metric.getValue() == null && "end_time".equals(metricName))
			return Long.MIN_VALUE;
		
		return metric.getLongValue();
	}

  /**
   * utility method to group and arrange a List of MetricMap objects on the basis of a List of named metrics
   * 
   * @param metricsToGroupBy List of metric names
   * @param metricMaps List of MetricMaps to group and arrange
   * @return a Map, keyed by GroupedMetricMapKey which contains a List of MetricMaps with
   *   the same metric values for the names in metricsToGroupBy. If the metricsToGroupBy List
   *   is empty, all MetricMaps in the list are returned in a single List identified by
   *   an empty GroupedMetricMapKey
   */
	public static HashMap groupMetricMaps(List metricsToGroupBy, List metricMaps) {

		HashMap result = new HashMap();

		// bail if zero metricMaps
		if (metricMaps == null || metricMaps.isEmpty())
			return result;

		Iterator iter = metricMaps.iterator();
		while (iter.hasNext()) {
			MetricMap metricMap = (MetricMap) iter.next();

			// assemble advanced key based on values for specified Metrics in this Map
			GroupedMetricMapKey key = getGroupedMetricMapKey(metricsToGroupBy,metricMap);

			List metrics = (List) result.get(key);
			if (metrics == null) {
				metrics = new ArrayList();
				result.put(key, metrics);
			}

			// add this metricMap into the list for its matching key
			metrics.add(metricMap);
		}

		return result;
	}

	/**
	 * get a unique identifier for this MetricMap based on names of specified
	 * metrics
	 *
	 * @param metricsGrouping -
	 *            List of metric names
	 * @return arbitrary separator-delimited String of values for each list of
	 *         metrics
	 */
	public static String createMetricGroupingName(List metricsGrouping,
			MetricMap metricMap) {
		return MetricUtil.createMetricGroupingName(metricsGrouping, metricMap,
				MetricUtil.DEFAULT_GROUP_NAME_SEPARATOR);
	}

	/**
	 * get a unique identifier for this MetricMap based on names of specified
	 * metrics
	 *
	 * @param metricsGrouping -
	 *            List of metric names
	 * @return arbitrary separator-delimited String of values for each list of
	 *         metrics
	 */
	public static String createMetricGroupingName(List metricsGrouping,
			MetricMap metricMap, String metricGroupNameSeparator) {
		// bail if nothing to group
		if (metricsGrouping == null || metricsGrouping.size() <= 0
				|| metricMap == null)
			return "";

		StringBuffer result = new StringBuffer();

		Iterator iter = metricsGrouping.iterator();
		while (iter.hasNext()) {
			String metricName = (String) iter.next();
			Metric metric = metricMap.getMetric(metricName);
			if (metric != null) {
				result.append(metric.getStringValue());
				if (iter.hasNext())
					result.append(metricGroupNameSeparator);
			}
		}

		return result.toString();
	}

	/**
	 * Missing metrics are logged and left out of the key, so maps that lack different metrics can
	 * still fall into the same group.
	 */
	private static GroupedMetricMapKey getGroupedMetricMapKey(
			List metricsToGroupBy, MetricMap metricMap) {
		GroupedMetricMapKey result = new GroupedMetricMapKey();

		// bail without throwing any exception
		if (metricsToGroupBy == null || metricsToGroupBy.isEmpty())
			return result;

		Iterator iter = metricsToGroupBy.iterator();
		while (iter.hasNext()) {
			String metricName = (String) iter.next();
			Metric metric = metricMap.getMetric(metricName);
			if (metric == null) {
				trace
						.log(TraceLevel.ERROR, "Failed to find metric '"
								+ metricName
								+ "' in MetricMap, grouping will be different than expected!");
				continue;
			}
			result.addMetric(metric);
		}

		return result;
	}
}
