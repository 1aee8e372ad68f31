package com.sydalia.javaperf.ui.services;

import java.util.HashMap;

/**
 * This data type is used to represent all the information required to create a
 * List of MetricMap objects from a set of MetricFactory instances.
 */
public class MetricsQueryRequest
{
	private UIContext context;	
	/**
	 * This map starts empty, so addCustomParameter works without any setup. Passing null to
	 * setCustomParameters makes later calls to addCustomParameter throw NullPointerException.
	 */
	private HashMap customParameters = new HashMap();

	
	/**
	 * This is the default constructor for the UIRequest object.
	 */
	public MetricsQueryRequest()
	{
	}
	
	
	/**
	 * This constructor can be used to specify the UIContext while instantiating
	 * this UIRequest object.
	 */
	public MetricsQueryRequest(UIContext context)
	{
	 this();
	 setContext(context);
   }
	
	
	/**
	 * This method returns the UIContext to be used for the UIRequest object.
	 * 
	 * @return UIContext A UIContext representing the parameters of this
	 * UIRequest.
	 */
	public UIContext getContext()
	{
		return context;
	}

	
	/**
	 * This method sets the UIContext for the UIRequest object.
	 * 
	 * @param context A UIContext representing the parameters of this
	 * UIRequest.
	 */	
	public void setContext(UIContext context)
	{
		this.context = context;
	}
	

    /**
    * This method returns the Map containing the custom parameters
    * associated with this UIRequest.
	* With this being a Map it is left to the developer of the MetricFactory
	* to coordinate the keys/values for the parameters.
    * 
    * @return HashMap A HashMap representing the parameters of this
    * UIRequest.
    */
	public HashMap getCustomParameters()
	{
		// This returns the live map, not a copy, so any changes callers make show up in the
		// request.
		return this.customParameters;
	}

	
	/**
	 * This method sets the Map containing the custom parameters
	 * for the UIRequest object.  With this being a Map it is left
	 * to the developer of the MetricFactory to coordinate the keys/values
	 * for the parameters. 
	 * 
	 * @param customParameters A HashMap representing the parameters of this
	 * UIRequest.
	 */	
	public void setCustomParameters(HashMap customParameters)
	{
		// This replaces the reference instead of copying entries, so the caller's map and this
		// request share the same contents afterwards.
		this.customParameters = customParameters;
	}

	/**
	 * This method allows easy access for tacking on a new custom 
	 * parameter to the customParameters map.
	 *
	 * @param key A String representing the key for the new parameter.
	 * @param parameter An Object representing the parameter.
	 */
	public void addCustomParameter(String key, Object parameter)
	{
      customParameters.put(key, parameter);
	}
	
}
