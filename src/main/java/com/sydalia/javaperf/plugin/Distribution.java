/*
 * Abstract installable distribution that reports its DistributionType and its DistributionID.
 */
package com.sydalia.javaperf.plugin;

public abstract class Distribution {

	protected Distribution() {
	}

	public abstract DistributionType getDistributionType();

	public abstract DistributionID getDistributionID();
}
