/*
 * Maps a yes/no counter to a severity by comparing it with a configured boolean read from the
 * "pass-value" child element. initialize must run before getSeverity, because thresholdVal stays
 * false until then. getMinValue and getNearestThreshold both return that one boolean, boxed.
 */
package com.sydalia.tpm.findings.thresholds;

import com.sydalia.tpm.findings.CounterInterface;
import com.sydalia.tpm.findings.FindingsConsts;
import com.sydalia.tpm.findings.utils.XMLUtil;

import org.jdom.Element;

/**
 * Represent a Boolean threshold.
 * The threshold value is read from the "pass-value" element of the thresholds section XML.
 *
 */
public class BooleanThreshold extends AbstractThreshold {

	private static final String PASS_VALUE = "pass-value";
	/**
	 * Holds the parsed "pass-value"; being a primitive, it is fully carried over by the shallow
	 * clone.
	 */
	boolean thresholdVal = false;
	
	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.ThresholdsInterface#getMinValue()
	 */
	@Override
	public Object getMinValue() {
		return thresholdVal;
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.ThresholdsInterface#getNearestThreshold(com.sydalia.tpm.findings.CounterInterface)
	 */
	@Override
	public Object getNearestThreshold(CounterInterface counterVal) {
		return thresholdVal;
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.ThresholdsInterface#getSeverity(com.sydalia.tpm.findings.CounterInterface)
	 */
	@Override
	public int getSeverity(CounterInterface counterVal) {
		// A counter value of exactly 1 is the "true" side and any other value, such as 0 or 2, is
		// the "false" side. BLUE results when that side equals thresholdVal: with pass-value true,
		// a counter of 1 gives BLUE and 0 gives NO_SEVERITY.
		if (counterVal.getCounterAbsValue()==1) {
			if (thresholdVal) {
				return FindingsConsts.BLUE_SEVERITY;
			} else {
				return FindingsConsts.NO_SEVERITY;
			}
		} else {
			if (thresholdVal) {
				return FindingsConsts.NO_SEVERITY;
			} else {
				return FindingsConsts.BLUE_SEVERITY;
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.ThresholdsInterface#initialize(org.jdom.Element)
	 */
	@Override
	public void initialize(Element thresholdsConfigElement) throws Exception {
		// Throws when the element is missing, and any text other than "true" (ignoring case) reads
		// as false.
		thresholdVal = XMLUtil.getBoolWithException(thresholdsConfigElement, PASS_VALUE);
	}

    @Override
    public BooleanThreshold clone() throws CloneNotSupportedException {
        return (BooleanThreshold)super.clone();
    }

}
