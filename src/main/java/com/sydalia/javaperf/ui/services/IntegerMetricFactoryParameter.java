/*
 * Describes an integer factory parameter with a default and optional minimum and maximum, plus
 * optional localization keys.
 */
package com.sydalia.javaperf.ui.services;

public class IntegerMetricFactoryParameter extends MetricFactoryParameter {
	
	public IntegerMetricFactoryParameter(String name, int defaultValue) {
		// The zero Integer only marks the kind; being a Number, it lets toXml write min-value and
		// max-value, which stay null here.
		super(name,new Integer(0),new Integer(defaultValue));
	}
	
	public IntegerMetricFactoryParameter(String name, int defaultValue, int minValue, int maxValue) {
		// The bounds are stored as given, with no check that minValue is at most maxValue or that
		// the default lies between them.
		super(name,new Integer(0),new Integer(defaultValue),new Integer(minValue),new Integer(maxValue));
	}
    
    public IntegerMetricFactoryParameter(String name, int defaultValue, int minValue, int maxValue, String[] localizationKeys) {
        super(name,new Integer(0),new Integer(defaultValue),new Integer(minValue),new Integer(maxValue));
        setLocalizationKeys(localizationKeys);
    }

}
