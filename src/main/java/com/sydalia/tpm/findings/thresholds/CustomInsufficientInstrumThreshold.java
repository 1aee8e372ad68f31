package com.sydalia.tpm.findings.thresholds;

import com.sydalia.tpm.findings.CounterInterface;
import com.sydalia.tpm.findings.FindingsConsts;
import com.sydalia.tpm.findings.counters.MinTimeConstraintedPercentageCounter;
import com.sydalia.tpm.findings.utils.XMLUtil;

import org.jdom.Element;

/**
 * Used for those TimePerTransaction findings, based on custom counters.
 * The threshold contains two elements: work time contribution percentage threshold, and
 * total service time threshold.
 *
 */
public class CustomInsufficientInstrumThreshold  extends AbstractThreshold {
	
	private static final String SERVICE_TIME_TAG = "service-time-abs";
	private static final String WORK_TIME_PCT_TAG = "work-time-pct";
	private MinTimeConstraintedPercentageCounter thresholdCounter;
	
	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.ThresholdsInterface#getMinValue()
	 */
	@Override
	public Object getMinValue() {
		return thresholdCounter;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.ThresholdsInterface#getNearestThreshold(com.sydalia.tpm.findings.CounterInterface)
	 */
	@Override
	public Object getNearestThreshold(CounterInterface counterVal) {
		// There is only one static threshold
		return thresholdCounter;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.ThresholdsInterface#getSeverity(com.sydalia.tpm.findings.CounterInterface)
	 */
	@Override
	public int getSeverity(CounterInterface counterVal) {
		// The counter must be a MinTimeConstraintedPercentageCounter, or this cast throws
		// ClassCastException.
		MinTimeConstraintedPercentageCounter customCounter = (MinTimeConstraintedPercentageCounter) counterVal;

		// Either condition alone is enough. For example, with thresholds of 20 percent and 500, a
		// counter at 5 percent and 600 still gives 453.
		if ((customCounter.getMinTimeConstraint() >= getServiceTimeTotalThreshold()) ||
			(customCounter.getPctValue() >= getWorkTimeContributionPctThreshold()))
		{
			return FindingsConsts.BLUE_SEVERITY;
		}
		
		return FindingsConsts.NO_SEVERITY;
	}

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.ThresholdsInterface#initialize(org.jdom.Element)
	 */
	@Override
	public void initialize(Element thresholdsConfigElement) throws Exception {
		double workTimePercentThreshold = XMLUtil.getDoubleWithException(thresholdsConfigElement, WORK_TIME_PCT_TAG);
		double serviceTimeTotalThreshold = XMLUtil.getDoubleWithException(thresholdsConfigElement, SERVICE_TIME_TAG);

		// The threshold is stored as a counter of the same type the check compares against, so
		// both limits can be read back through the counter getters.
		this.thresholdCounter = new MinTimeConstraintedPercentageCounter(workTimePercentThreshold, serviceTimeTotalThreshold);
	}
	
	/**
	 * @return the work time contribution pct threshold
	 */
	public double getWorkTimeContributionPctThreshold() {
		// This throws NullPointerException if initialize has not run yet.
		return this.thresholdCounter.getPctValue();
	}

	/**
	 * @return the Service business time threshold
	 */
	public double getServiceTimeTotalThreshold() {
		return this.thresholdCounter.getMinTimeConstraint();
	}

	/* (non-Javadoc)
	 * @see com.sydalia.tpm.findings.ThresholdsInterface#clone()
	 */
	@Override
	public CustomInsufficientInstrumThreshold clone() throws CloneNotSupportedException {
		CustomInsufficientInstrumThreshold cloned = (CustomInsufficientInstrumThreshold) super.clone();
		// The counter is copied so that the clone and the original do not share one mutable
		// threshold object.
		cloned.thresholdCounter = (MinTimeConstraintedPercentageCounter)(this.thresholdCounter.clone());
		
		return cloned;
	}

}
