package com.sydalia.j2ee.focalpoint.findings.thresholds;

import com.sydalia.j2ee.focalpoint.findings.CounterInterface;
import com.sydalia.j2ee.focalpoint.findings.FindingsConsts;
import com.sydalia.j2ee.focalpoint.findings.counters.MinTimeConstraintedPercentageCounter;
import com.sydalia.j2ee.focalpoint.findings.utils.XMLUtil;

import org.jdom.Element;

/**
 * This threshold can decide whether the severity is a conclusion of insufficient instrumentation or not.
 * It checks two thresholds and accepts the counter if either one is reached:
 * 1) The work time impact percentage threshold (as other thresholds).
 * 2) The total service time threshold.
 */
public class CustomInsufficientInstrumThreshold extends AbstractThreshold
{
	private static final String WORK_TIME_PCT_TAG = "work-time-pct";
	private static final String SERVICE_TIME_TAG = "service-time-abs";

	//The counter which also the nearest threshold
	private MinTimeConstraintedPercentageCounter thresholdCounter;
	
	public CustomInsufficientInstrumThreshold() {
		
	}
	
	public Object  getMinValue(){
		return thresholdCounter;
	}

	public Object getNearestThreshold(CounterInterface counter) {
		return thresholdCounter;
	}

	public int getSeverity(CounterInterface counter)
	{
		// Throws ClassCastException for any counter other than
		// MinTimeConstraintedPercentageCounter, so this threshold must only be paired with that
		// counter type.
		MinTimeConstraintedPercentageCounter customCounter = (MinTimeConstraintedPercentageCounter) counter;
		
		//Accept the counter if one of the thresholds is satisfied:
		if (customCounter.getMinTimeConstraint() >= getServiceTimeTotalThreshold() || 
				customCounter.getPctValue() >= getWorkTimeContributionPctThreshold()) {
			// Either test alone suffices. With limits of 5% and 1000, a counter at 2% but 1500
			// service time still passes.
			return FindingsConsts.BLUE_SEVERITY;
		} else {
			//Doesn't fit any of the thresholds
			return FindingsConsts.NO_SEVERITY;
		}
	}
	
	
	
	public void initialize(Element thresholdsConfigElement) throws Exception {
		
		double workTimePercentThreshold = XMLUtil.getDoubleWithException(thresholdsConfigElement, WORK_TIME_PCT_TAG);
		double serviceTimeTotalThreshold = XMLUtil.getDoubleWithException(thresholdsConfigElement, SERVICE_TIME_TAG);
		
		// Both limits are held in a counter of the same type that is judged. getMinValue and
		// getNearestThreshold return it as is.
		thresholdCounter = new MinTimeConstraintedPercentageCounter(workTimePercentThreshold, serviceTimeTotalThreshold);
	}
	 
	/**
	 * Calling these, or getSeverity, before initialize throws NullPointerException.
	 */
	public double getWorkTimeContributionPctThreshold() {
		return thresholdCounter.getPctValue();
	}
	public double getServiceTimeTotalThreshold() {
		return thresholdCounter.getMinTimeConstraint();
	}
	
 }
