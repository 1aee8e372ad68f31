/*
 * Rates a counter as a pass or as nothing by reading its absolute value as a boolean and comparing
 * it with the configured pass-value. initialize must run first; until then the pass-value is
 * false.
 */
package com.sydalia.j2ee.focalpoint.findings.thresholds;

import com.sydalia.j2ee.focalpoint.findings.CounterInterface;
import com.sydalia.j2ee.focalpoint.findings.FindingsConsts;
import com.sydalia.j2ee.focalpoint.findings.utils.XMLUtil;

import org.jdom.Element;

public class BooleanThreshold  extends AbstractThreshold
{
	private static final String PASS_VALUE = "pass-value";
	
	
	boolean thresholdVal = false;
	
	public BooleanThreshold() {
	}
	
	public Object  getMinValue(){
		return thresholdVal;
	}

	public Object getNearestThreshold(CounterInterface counter) {
		return thresholdVal;
	}

	public int getSeverity(CounterInterface counter)
	{
		// Only an absolute value of exactly 1.0 counts as true; any other value, even 2.0, counts
		// as false.
		if (counter.getCounterAbsValue()==1.0) {
			if (thresholdVal==true)
				return FindingsConsts.BLUE_SEVERITY; //PASS
			else
				 return FindingsConsts.NO_SEVERITY;
		} else {
			if (thresholdVal==false)
				return FindingsConsts.BLUE_SEVERITY; //PASS
			else
				 return FindingsConsts.NO_SEVERITY;
		}
	}
	
	
	
	public void initialize(Element thresholdsConfigElement) throws Exception {
		
		// Throws when pass-value is missing; any text other than true, in any case, gives false.
		thresholdVal = XMLUtil.getBoolWithException(thresholdsConfigElement, PASS_VALUE);
		
	}

 }
