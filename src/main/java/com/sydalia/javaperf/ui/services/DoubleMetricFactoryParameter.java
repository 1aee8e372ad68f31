/*
 * Describes a floating-point factory parameter with a default and optional minimum and maximum,
 * plus optional localization keys.
 */
package com.sydalia.javaperf.ui.services;

public class DoubleMetricFactoryParameter extends MetricFactoryParameter {
	
	public DoubleMetricFactoryParameter(String name, double defaultValue) {
		// The zero Double only marks the kind; being a Number, it lets toXml write min-value and
		// max-value, which stay null here.
		super(name,new Double(0.0),new Double(defaultValue));
	}
	
	public DoubleMetricFactoryParameter(String name, double defaultValue, double minValue, double maxValue) {
		// The bounds are stored as given, with no check that minValue is at most maxValue or that
		// the default lies between them.
		super(name,new Double(0.0),new Double(defaultValue),new Double(minValue),new Double(maxValue));
	}
    
    public DoubleMetricFactoryParameter(String name, double defaultValue, double minValue, double maxValue, String[] localizationKeys) {
        super(name,new Double(0.0),new Double(defaultValue),new Double(minValue),new Double(maxValue));
        setLocalizationKeys(localizationKeys);
    }

}
