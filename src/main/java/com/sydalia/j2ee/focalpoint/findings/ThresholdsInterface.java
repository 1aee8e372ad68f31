package com.sydalia.j2ee.focalpoint.findings;

import org.jdom.Element;

/**
 * An Interface to which each Thresholds implementation should adhere
 * 
 *
 */
public interface ThresholdsInterface {

	/**
	 * Implementations read their threshold configuration from the given JDOM element and may fail
	 * with any exception.
	 */
	void initialize(Element thresholdElement) throws Exception;
	
	Object getMinValue();
	
	/*Gets the Threshold in the Threshold range (or bellow) which is closest to the given one.
	 If passed value is outside the thresholds boundary, returns minimum (upper bound) 
	 value*/
	Object getNearestThreshold(CounterInterface counter);
	
	/*Gets the Finding Severity according to the given Counter's value By comparing it 
	 * with the available Thresholds*/
	int getSeverity(CounterInterface counter);
	
}
