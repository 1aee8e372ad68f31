/*
 * Describes a true/false factory parameter whose default comes from the given boolean; the variant
 * with keys also stores localization keys.
 */
package com.sydalia.javaperf.ui.services;

public class BooleanMetricFactoryParameter extends MetricFactoryParameter {
	
	public BooleanMetricFactoryParameter(String name, boolean defaultValue) {
		// Boolean.TRUE only marks the kind, so toXml writes the type as java.lang.Boolean and
		// emits no bounds or choices.
		super(name, Boolean.TRUE, Boolean.valueOf(defaultValue));
	}
    
    public BooleanMetricFactoryParameter(String name, boolean defaultValue, String[] localizationKeys) {
        super(name, Boolean.TRUE, Boolean.valueOf(defaultValue));
        setLocalizationKeys(localizationKeys);
    }
	
}
