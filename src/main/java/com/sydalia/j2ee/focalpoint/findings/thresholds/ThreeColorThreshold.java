/*
 * Ranks a counter's display value against three cut-offs, yellow, orange and red, that initialize
 * reads from configuration. getSeverity and getNearestThreshold both test from red downward, so
 * the highest cut-off reached wins. With yellow 10, orange 20 and red 30, a value of 25 gives
 * orange severity and a nearest threshold of 20.
 */
package com.sydalia.j2ee.focalpoint.findings.thresholds;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.findings.CounterInterface;
import com.sydalia.j2ee.focalpoint.findings.FindingsConsts;
import com.sydalia.j2ee.focalpoint.findings.utils.XMLUtil;

import org.jdom.Element;

public class ThreeColorThreshold  extends AbstractThreshold
{
	protected double yellowThreshold;
	protected double orangeThreshold;
	protected double redThreshold;
	
	public ThreeColorThreshold() {
	}
	
	public Object  getMinValue(){
		return yellowThreshold;
	}

	public Object getNearestThreshold(CounterInterface counter) {
		double counterDoubleVal = counter.getCounterDisplayValue();
		if (counterDoubleVal >= redThreshold)
			return redThreshold;
		if (counterDoubleVal >= orangeThreshold)
			return orangeThreshold;
		if (counterDoubleVal >= yellowThreshold)
			return yellowThreshold;
		// Below yellow there is no threshold to report; this boxes as an Integer 0, not a Double.
		return 0;
	}

	public int getSeverity(CounterInterface counter)
	{
		int rank = FindingsConsts.NO_SEVERITY;
		double counterDoubleVal = counter.getCounterDisplayValue();
		if  (counterDoubleVal>=redThreshold) 
			rank = FindingsConsts.RED_SEVERITY;
		else if (counterDoubleVal>=orangeThreshold)
			rank = FindingsConsts.ORANGE_SEVERITY;
		else if (counterDoubleVal>=yellowThreshold)
			rank = FindingsConsts.YELLOW_SEVERITY;

        FpLogger.getLogger().fine("-1",("Three color threshold rank for counter " +
                counterDoubleVal + " is " + rank),null);
		return rank;

	}
	
	public void initialize(Element thresholdsConfigElement) throws Exception {
		
		// Each of the three tags is required; a missing one throws and leaves the later fields at
		// their previous values.
		yellowThreshold = XMLUtil.getDoubleWithException(thresholdsConfigElement, "yellow");
		orangeThreshold = XMLUtil.getDoubleWithException(thresholdsConfigElement, "orange");
		redThreshold = XMLUtil.getDoubleWithException(thresholdsConfigElement, "red");
		
	}
	
	
 }
