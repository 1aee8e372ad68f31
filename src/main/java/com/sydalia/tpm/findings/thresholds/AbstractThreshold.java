package com.sydalia.tpm.findings.thresholds;

import com.sydalia.tpm.findings.ThresholdsInterface;

/**
 * Abstract representation of a threshold, used to determine the "pass" or "fail" result
 * for a given counter.
 *
 */
public abstract class AbstractThreshold implements ThresholdsInterface {

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
    @Override
    public AbstractThreshold clone() throws CloneNotSupportedException {
    	// Subclasses holding only primitives rely on this shallow copy; subclasses holding mutable
    	// objects must copy those objects themselves.
    	return (AbstractThreshold)super.clone();
    }
}
