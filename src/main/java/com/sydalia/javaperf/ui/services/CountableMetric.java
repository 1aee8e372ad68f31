/*
 * Metric marked as Countable; each constructor hands its arguments unchanged to the matching
 * Metric constructor, so units default to UNITLESS unless given.
 */
package com.sydalia.javaperf.ui.services;

/**
 * 
 * The Metric class used by I3 UI constructs which are countable
 * 
 */
public class CountableMetric extends Metric implements Countable {

    //  Base constructor 
    
     public CountableMetric() {
         // Countable declares no methods, so this class behaves exactly like Metric apart from the
         // marker type.
         super();
    }

     public CountableMetric(String name) {
         super(name);
    }
     
    public CountableMetric(String name, Object value) {
        super(name, value);
    }

    public CountableMetric(String name, Object value, MetricUnit defaultUnits) {
        super(name, value, defaultUnits);
    }

    public CountableMetric(String name, Object value, MetricUnit defaultUnits, MetricUnit preferredDisplayUnits) {
        super(name, value, defaultUnits, preferredDisplayUnits);
    }
    
	
}
