package com.sydalia.tpm.findings.thresholds;

import com.sydalia.tpm.findings.CounterInterface;
import com.sydalia.tpm.findings.FindingsConsts;
import com.sydalia.tpm.findings.counters.MinTimeConstraintedPercentageCounter;
import com.sydalia.tpm.findings.utils.XMLUtil;

import org.jdom.Element;

/**
 * A three color threshold class, with a constraint of service business minimum time.
 *
 */
public class ThreeColorWithMinTimeConstraintThreshold  extends ThreeColorThreshold {	
	private static final String SERVICE_TIME_TAG = "service-time-abs";
	private double serviceTimeTotalThreshold;	
	
	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.thresholds.ThreeColorThreshold#initialize(org.jdom.Element)
	 */
	@Override
	public void initialize(Element thresholdsConfigElement) throws Exception {
		// The colour bands are read first, so a missing colour element throws before
		// service-time-abs is checked.
		super.initialize(thresholdsConfigElement);
		this.serviceTimeTotalThreshold = XMLUtil.getDoubleWithException(thresholdsConfigElement, SERVICE_TIME_TAG);
	}

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.thresholds.ThreeColorThreshold#getSeverity(com.sydalia.tpm.findings.CounterInterface)
	 */
	@Override
	public int getSeverity(CounterInterface counterVal) {
		
		//if service business time total is not even interesting, skip on all other considerations
		MinTimeConstraintedPercentageCounter customCounter = (MinTimeConstraintedPercentageCounter) counterVal;
		double counterTotalServiceTime = customCounter.getMinTimeConstraint();
		// The time gate is checked before the colour bands. For example, with a threshold of 500,
		// a counter at 499 returns -1 even when its percentage is far above red.
		if (counterTotalServiceTime < this.serviceTimeTotalThreshold) {
			return FindingsConsts.NO_SEVERITY;
		}
				
		return super.getSeverity(counterVal);
	}
}
