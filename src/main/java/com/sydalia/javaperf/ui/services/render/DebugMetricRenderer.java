package com.sydalia.javaperf.ui.services.render;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.services.Metric;
import com.sydalia.javaperf.ui.services.MetricMap;
import com.sydalia.javaperf.ui.services.MetricsQueryResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A simple metric renderer that simply converts the contained data mapped to an
 * id into a string. Basic string conversion as performed in
 * {@link #render(MetricsQueryResponse, RenderContext)} is standard used to
 * resolve <code>String</code>-converted output metrics. This artifact type
 * is better displayed using a metric-specific renderer. This is more from just
 * a demo/test implementation type of basis than anything else, but defaulting
 * to this is better than nothing if metric-specific implementations are not
 * provided.
 * 
 */
public class DebugMetricRenderer extends AbstractMetricRenderer {
	/**
	 * Separate from the inherited trace so the log shows this class as the source.
	 */
	private static Trace trace = Trace.getInstance(DebugMetricRenderer.class);

	/**
	 * Returns the rendered String results of the key:value pairs in the
	 * {@link MetricsQueryResponse}.
	 */
	public String render(MetricsQueryResponse response,
			RenderContext renderContext) {
		/*
		 * So, this is a debug metric renderer, and it should do nothing specific
		 * for any specific metrics data.
		 */
		String detailLevel = "";
		if (response == null) {
			trace
					.log(TraceLevel.DEBUG,
							"DebugMetricRenderer.render() called with a null response object; returning notification of null response...");
			return "DebugMetricRenderer: called with MetricsQueryResponse == null, cannot display any further detail<br/>";
		} else if (renderContext == null) {
			trace.log(TraceLevel.WARNING,
					"DebugMetricRenderer.render() called with a null RenderContext; returning empty string");
			return "DebugMetricRenderer: called with RenderContext == null, cannot display any further detail<br/>";
		}
		List metricsToRender = renderContext.getMetricsToRender();
		HashMap renderParameters = renderContext.getRenderParameters();

		List summaryList = response.getSummaryMetrics();

		// An explicit empty list means nothing was asked for; a null list goes on and fails in the
		// helpers, which call isEmpty() on it.
		if ((metricsToRender != null) && (metricsToRender.isEmpty())) {
			return "";
		} else if ("Summary".equals(detailLevel)) {
			StringBuffer result = new StringBuffer("<b>Summary Metrics</b><br/>");
			result.append(this.render(summaryList, metricsToRender,
					renderParameters, response));
			return result.toString();
		} else if ("Detail".equals(detailLevel)) {
			return this.render(response.getQueryResults(), metricsToRender,
					renderParameters, response);
		} else {
			StringBuffer result = new StringBuffer("<b>Summary Metrics</b><br/>");
			result.append(this.render(summaryList, metricsToRender,
					renderParameters, response));
			result.append("<br/>&nbsp;<br/>");
			result.append(this.render(response.getQueryResults(),
					metricsToRender, renderParameters, response));
			return result.toString();
		}
	}

	/**
	 * Assumes every requested name is in the summary map; a missing one throws
	 * NullPointerException on the metric.
	 */
	public String render(MetricMap summaryMetricMap, List metricsToRender,
			HashMap renderParameters, MetricsQueryResponse response) {
		if (metricsToRender.isEmpty()) {
			return "";
		} else {
			StringBuffer result = new StringBuffer("<ol>");
			Iterator iter = metricsToRender.iterator();
			while (iter.hasNext()) {
				String metric = (String) iter.next();
				Metric summaryMetric = (Metric) summaryMetricMap.get(metric);
				result.append("<li>" + summaryMetric.getStringValue() + " - <i>"
						+ summaryMetric.getName() + "</i></li>");
			}
			result.append("</ol>");
			return result.toString();
		}
	}

	/*
	 * - - - - - - - - - - - - - - - - - - - - - - - - - -
	 * 
	 * H E L P E R M E T H O D S
	 * 
	 */

	public String render(List detailMetricsList, List metricsToRender,
			HashMap renderParameters, MetricsQueryResponse response) {
		// One numbered list per record, in record order; a metric missing from a record prints as
		// "null - null" instead of failing.
		if (metricsToRender.isEmpty()) {
			return "";
		} else {
			StringBuffer result = new StringBuffer();
			Iterator detailMetricsIter = detailMetricsList.iterator();
			while (detailMetricsIter.hasNext()) {
				MetricMap detailMetricsMap = (MetricMap) detailMetricsIter
						.next();

				result.append("<b>Metrics record</b> (id = "
						+ detailMetricsMap.getId() + "):<br/>");
				result.append("<ol>");
				
				Iterator iter = metricsToRender.iterator();
				while (iter.hasNext()) {
					String metric = (String) iter.next();
					Metric detailedMetric = detailMetricsMap.getMetric(metric);
					
					String value = null;
					String name = null;
					
					if (detailedMetric != null) {
						value = detailedMetric.getStringValue();
						name = detailedMetric.getName();
					} else {
						trace.log(TraceLevel.DEBUG, "Got NULL metric '" + metric + "' from MetricMap: " + detailMetricsMap.getId());
					}
					
					result.append("<li>" + value
							+ " - <i>" + name + "</i></li>");
				}
				result.append("</ol><br/>");
			}
			return result.toString();
		}

	}

}
