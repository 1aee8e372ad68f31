package com.sydalia.javaperf.ui.services;

/**
 * This class represents a <code>String</code>-typed Metric.  
 */
public class StringMetric extends Metric 
{

    /**
    * Default constructor.
    */
	public StringMetric()
	{
		// String values have no units, so both the default and display units are set to UNITLESS.
		// Setting a value later does not change them.
		this.setDefaultUnits(MetricUnit.UNITLESS);
		this.setPreferredDisplayUnits(MetricUnit.UNITLESS);
	}

	
    /**
    * Class constructor.
    * @param name A java.lang.String representing the value of the <code>name</code> of this metric.
    */
	public StringMetric(String name)
	{
		this();
		setName(name);
	}
	
	
    /**
    * Class constructor.  The Value passed to the constructor must be of type java.lang.String.
    * This constructor also sets the name of the metric.
    * @param name A java.lang.String representing the value of the <code>name</code> of this metric.
    * @param value An object (must be a java.lang.String) representing the value of the metric.  
    */
	public StringMetric(String name, Object value)
	{
		this(name);
		// The value is stored as given and not checked to be a String.
		setValue(value);
	}
}
