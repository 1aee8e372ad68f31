package com.sydalia.javaperf.ui.services;

/**
 * 
 * Interface used by I3 UI constructs which can be displayed to a user using a chart
 * 
 */
public interface Chartable extends Countable {

	/**
	 * Retrieves the Metric name for the X axis of the chart
	 * @return
	 */
	public String getXAxisMetricName();
	/**
	 * Names the metric that supplies the X-axis value when this construct is charted.
	 */
	public void setXAxisMetricName(String metricName);
	
}
