package com.sydalia.javaperf.ui.services;

import java.util.HashMap;
import java.util.List;

/**
 * @webref uiservices
 *
 * This class creates metrics to bind to UI Components.   Factory implementations can be developed
 * to create new metrics for displaying the results.  All implementing classes must be thread-safe.
 *
 * <br><br>See the {@link MetricsFactoryManager} MetricsFactoryManager class for
 * information on how these factories are discovered and/or instantiated.
 *
 *
 * @see MetricsFactoryManager
 */
public abstract class MetricsFactory implements Factory, XMLable
{
	/**
	 * These two strings name the Summary and Detail sections of a metrics display; compare them by
	 * value, since callers may build equal strings elsewhere.
	 */
	public static final String SUMMARY_METRICS = "Summary";
	/**
	 * The Detail counterpart of SUMMARY_METRICS; changing either value changes what callers that
	 * match on these names will recognise.
	 */
	public static final String DETAILED_METRICS = "Detail";


   /**
	* Initializes the MetricsFactory.  This method is invoked once, 
    * by the MetricsFactoryManager when each MetricsFactory is loaded.
    *
	* @exception InvalidConfigurationException Thrown if a required configuration
	*    parameter is missing.
	*/
	public abstract void init()
		throws InvalidConfigurationException;
	
	
	/**
	* This method is the main "workhorse" of the MetricsFactory.  This method is 
    * responsible for using the passed MetricsQueryRequest object to create a
    * MetricsQueryResponse object which returns metrics.
    * 
	* @param metricsQueryRequest A MetricsQueryRequest object representing metrics to be returned.
	*/
	public abstract MetricsQueryResponse getMetrics(MetricsQueryRequest metricsQueryRequest);

   /**
    * Getter method for AvailableMetrics, which represents the list of metrics
    * available from this factory.
    *
    * @return java.util.List representing Metric objects.
    */
	public abstract List getAvailableMetrics();

   /**
    * This method allows MetricFactories to inform the UIServices layer of any
    * custom factory-level properties it supports.
    * @return List A java.util.List of MetricFactoryParameters or null if the
    * factory does not have any factory-level parameters.
    * @see MetricFactoryParameter
    */
    public abstract List getCustomFactoryParameters();
	
   /**
    * This method is used to allow easy access to properties associated with 
    * the MetricsFactory.  It is expected that implementations will cache
    * information from this Map to a local type-safe variable for faster access.
    * @return HashMap All properties of this factory.
    */
	public abstract HashMap getAllProperties();
	
   /**
    * This method is used to allow easy access to the value of a named property 
    * associated with the MetricsFactory.  
    * @return String The named property.
    */
	public abstract String getProperty(String name);
	
   /**
    * This method is invoked by the MetricsFactoryManager to store any custom
    * properties specified in the CustomFactoryParameters section of the 
    * MetricServices XML descriptor file. 
    * @param name A String representing the name portion of the name-value pair.
	* @param value A String representing the value portion of the name-value pair.
    */
	public abstract void addProperty(String name, String value);
	
   /**
    * This method returns a boolean value indicating whether or not the passed
    * MetricsQueryRequest is valid for this particular factory.  Request are considered to 
    * be valid if they meet the following criteria:
    * 1. The active Metric Predicates found in the passed MetricsQueryRequest are all
    *    supported by this particular factory.
    * 2. All other non-Metric Predicate fields of the passed MetricsQueryRequest validate
    *    against this MetricsFactory.
    * @param metricsQueryRequest The MetricsQueryRequest to validate.
    * @return boolean true if the request is valid for this factory.
    */
	public abstract boolean isRequestValid(MetricsQueryRequest metricsQueryRequest);

	/**
	 * This method returns a String representing the custom renderer to use
	 * when displaying the information returned from this MetricsFactory.
	 * @return A string representing the name of the preferred renderer or null
	 *   if no preferred renderer is available.
	 */
	public abstract String getPreferredRendererName();

   /**
    * This getter method returns the preferred set of Metrics to 
    * display.
    * @return List A java.util.List of Metric Strings representing the preferred 
	 * 	       set of metrics to show for the Summary Metric section.
    */
	public abstract List getPreferredMetricsToDisplay();
	
   /**
    * This getter method returns the preferred level of detail to display.
	* The DisplayDetailLevelString is user visible.  Default levels are:
	*  Level 1 thru Level 4 or null
	* If null is returned then the original request DisplayDetailLevel should be 
    * honored.
    * @return String A String indicating the preferred level of detail.
    */
	public abstract String getPreferredDisplayDetailLevel();
	
	/**
	 * This method returns a boolean value indicating whether the MetricsFactory
	 * has been initialized yet by the {@link #init()} method.
	 * @return boolean indicating whether {@link #init()} has been called yet.
	 */
	public abstract boolean isInitialized();

}
