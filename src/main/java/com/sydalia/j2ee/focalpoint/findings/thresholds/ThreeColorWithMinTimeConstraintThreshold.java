/*
 * Puts a minimum service time gate in front of the three-color ranking. Counters whose service
 * time is below service-time-abs get no severity; all others are ranked by the parent on their
 * display value.
 */
package com.sydalia.j2ee.focalpoint.findings.thresholds;

import com.sydalia.j2ee.focalpoint.findings.CounterInterface;
import com.sydalia.j2ee.focalpoint.findings.FindingsConsts;
import com.sydalia.j2ee.focalpoint.findings.counters.MinTimeConstraintedPercentageCounter;
import com.sydalia.j2ee.focalpoint.findings.utils.XMLUtil;

import org.jdom.Element;

public class ThreeColorWithMinTimeConstraintThreshold extends ThreeColorThreshold {
	private double serviceTimeTotalThreshold;
	private final static String SERVICE_TIME_TAG = "service-time-abs";
	
	
	public void initialize(Element thresholdsConfigElement) throws Exception {
		// The colors are read first, so a missing color tag throws before service-time-abs is
		// read.
		super.initialize(thresholdsConfigElement);
		serviceTimeTotalThreshold = XMLUtil.getDoubleWithException(thresholdsConfigElement, SERVICE_TIME_TAG);

	}
	
	public int getSeverity(CounterInterface counter)
	{
		// A counter of any other type throws ClassCastException here.
		MinTimeConstraintedPercentageCounter customCounter = (MinTimeConstraintedPercentageCounter) counter;
		double counterTotalServiceTime = customCounter.getMinTimeConstraint();
		if (counterTotalServiceTime < serviceTimeTotalThreshold)
			return FindingsConsts.NO_SEVERITY;
		
		return super.getSeverity(counter);
	}

}
