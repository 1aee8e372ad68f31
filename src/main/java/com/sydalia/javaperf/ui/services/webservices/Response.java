/*
 * Holds the result of a metrics query in array form for the web service: detailed metrics, summary
 * metrics and the grouping names. The converting constructor starts with all fields null. It
 * copies each list from the query response only when that list is non-null, so a missing list
 * stays null rather than becoming an empty array.
 */
package com.sydalia.javaperf.ui.services.webservices;

import com.sydalia.javaperf.ui.services.Metric;
import com.sydalia.javaperf.ui.services.MetricsQueryResponse;

import java.rmi.Remote;

public class Response implements Remote {

	private Metric[] detailedMetrics;
	private Metric[] summaryMetrics;
	private String[] metricGrouping;

	public Response() {
		super();
		setDetailedMetrics(null);
		setSummaryMetrics(null);
		setMetricGrouping(null);
	}
	
	/**
	 * A null response gives the same all-null object as the no-argument constructor.
	 */
	public Response(MetricsQueryResponse metricsResponse) {
		this();
		if (metricsResponse != null) {
			if (metricsResponse.getMetricGrouping() != null) {
				setMetricGrouping((String[]) metricsResponse.getMetricGrouping().toArray(new String[0]));
			}
			if (metricsResponse.getQueryResults() != null) {
				// Detailed metrics come from the response's query results, not from a list with
				// the same name.
				setDetailedMetrics((Metric[]) metricsResponse.getQueryResults().toArray(new Metric[0]));
			}
			if (metricsResponse.getSummaryMetrics() != null) {
				setSummaryMetrics((Metric[]) metricsResponse.getSummaryMetrics().toArray(new Metric[0]));
			}
		}
	}
	
	/**
	 * @return Returns the detailedMetrics.
	 */
	public Metric[] getDetailedMetrics() {
		return detailedMetrics;
	}
	/**
	 * @param detailedMetrics The detailedMetrics to set.
	 */
	public void setDetailedMetrics(Metric[] detailedMetrics) {
		this.detailedMetrics = detailedMetrics;
	}

	/**
	 * @return Returns the metricGrouping.
	 */
	public String[] getMetricGrouping() {
		return metricGrouping;
	}
	/**
	 * @param metricGrouping The metricGrouping to set.
	 */
	public void setMetricGrouping(String[] metricGrouping) {
		this.metricGrouping = metricGrouping;
	}

	/**
	 * @return Returns the summaryMetrics.
	 */
	public Metric[] getSummaryMetrics() {
		return summaryMetrics;
	}
	/**
	 * @param summaryMetrics The summaryMetrics to set.
	 */
	public void setSummaryMetrics(Metric[] summaryMetrics) {
		this.summaryMetrics = summaryMetrics;
	}
}
