/*
 * Holds a snapshot of one metrics factory as arrays, so that it can be returned through the web
 * service. The factory constructor copies three things from the factory: its available metrics,
 * its custom parameters and its preferred metric names. The no-argument constructor and a null
 * factory leave all three fields null. The getters and setters pass array references straight
 * through.
 */
package com.sydalia.javaperf.ui.services.webservices;

import com.sydalia.javaperf.ui.services.Metric;
import com.sydalia.javaperf.ui.services.MetricFactoryParameter;
import com.sydalia.javaperf.ui.services.MetricsFactory;

import java.rmi.Remote;

public class FactoryMetadata implements Remote {

	Metric[] availableMetrics;
	MetricFactoryParameter[] customFactoryParameters;
	/**
	 * Filled from the factory's preferred metrics to display.
	 */
	String[] defaultMetricsToDisplay;
	
	public FactoryMetadata() {
		super();
		setAvailableMetrics(null);
		setCustomFactoryParameters(null);
		setDefaultMetricsToDisplay(null);
	}
	
	/**
	 * For a non-null factory, each of its three lists must be non-null, because toArray is called
	 * on them with no check; an empty list gives an empty array.
	 */
	public FactoryMetadata(MetricsFactory factory) {
		this();
		if (factory != null) {
			setAvailableMetrics((Metric[]) factory.getAvailableMetrics().toArray(new Metric[0]));
			setCustomFactoryParameters((MetricFactoryParameter[]) factory.getCustomFactoryParameters().toArray(new MetricFactoryParameter[0]));
			setDefaultMetricsToDisplay((String[]) factory.getPreferredMetricsToDisplay().toArray(new String[0]));
		}
	}

	/**
	 * @return Returns the availableMetrics.
	 */
	public Metric[] getAvailableMetrics() {
		return availableMetrics;
	}
	/**
	 * @param availableMetrics The availableMetrics to set.
	 */
	public void setAvailableMetrics(Metric[] availableMetrics) {
		this.availableMetrics = availableMetrics;
	}

	/**
	 * @return Returns the customFactoryParameters.
	 */
	public MetricFactoryParameter[] getCustomFactoryParameters() {
		return customFactoryParameters;
	}
	/**
	 * @param customFactoryParameters The customFactoryParameters to set.
	 */
	public void setCustomFactoryParameters(MetricFactoryParameter[] customFactoryParameters) {
		this.customFactoryParameters = customFactoryParameters;
	}

	/**
	 * @return Returns the defaultMetricsToDisplay.
	 */
	public String[] getDefaultMetricsToDisplay() {
		return defaultMetricsToDisplay;
	}
	/**
	 * @param defaultMetricsToDisplay The defaultMetricsToDisplay to set.
	 */
	public void setDefaultMetricsToDisplay(String[] defaultMetricsToDisplay) {
		this.defaultMetricsToDisplay = defaultMetricsToDisplay;
	}
}
