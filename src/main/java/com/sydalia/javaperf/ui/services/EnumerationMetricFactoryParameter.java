/*
 * Describes a factory parameter chosen from a fixed list of values, with the default given as a
 * string and min and max left null. Choices come either as a List or as a String array wrapped by
 * Arrays.asList, and an optional second list holds the labels shown in the UI.
 */
package com.sydalia.javaperf.ui.services;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class EnumerationMetricFactoryParameter extends MetricFactoryParameter {
	/**
	 * One shared empty Vector supplies the kind marker for every instance; its elements()
	 * enumeration is what the parent stores as the type.
	 */
	private static final Vector EMPTY_VECTOR = new Vector();
    /**
     * displayValues List corresponds to the values Displayed in the UI.
     * However it doesn't have to be the same as the items from EnumeratedValues
     * e.g. MetricValues = ["edu", "com", "net"]; DisplayValues = ["educational", "commercial", "Network"]
     */
    public List displayValues = null;
    
	public EnumerationMetricFactoryParameter(String name, String defaultValue,List enumeratedValues, List displayValues) {
		super(name,EMPTY_VECTOR.elements(),defaultValue,null,null,enumeratedValues);
        this.setDisplayValues(displayValues);
	}

	public EnumerationMetricFactoryParameter(String name, String defaultValue,List enumeratedValues) {
		super(name,EMPTY_VECTOR.elements(),defaultValue,null,null,enumeratedValues);
	}
    
    public EnumerationMetricFactoryParameter(String name, String defaultValue,List enumeratedValues,String[] localizationKeys) {
        super(name,EMPTY_VECTOR.elements(),defaultValue,null,null,enumeratedValues);
        setLocalizationKeys(localizationKeys);
    }
	
	public EnumerationMetricFactoryParameter(String name, String defaultValue,String[] enumeratedValues) {
		// Arrays.asList gives a fixed-size list backed by the array, so a later addEnumeratedValue
		// on it throws UnsupportedOperationException, and edits to the array show through.
		super(name,EMPTY_VECTOR.elements(),defaultValue,null,null,Arrays.asList(enumeratedValues));
	}
    
    public EnumerationMetricFactoryParameter(String name, String defaultValue,String[] enumeratedValues, String[] localizationKeys) {
        super(name,EMPTY_VECTOR.elements(),defaultValue,null,null,Arrays.asList(enumeratedValues));
        setLocalizationKeys(localizationKeys);
    }	

	public List getDisplayValues() {
		return displayValues;
	}

	public void setDisplayValues(List values) {
		displayValues = values;
	}

}
