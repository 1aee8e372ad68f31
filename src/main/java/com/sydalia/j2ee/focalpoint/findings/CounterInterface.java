package com.sydalia.j2ee.focalpoint.findings;

/**
 * The Counter Interface.
 * Used by the findings-related counters; every metric of a finding result implements it,
 * and the thresholds rank it (see {@link ThresholdsInterface}).
 */
public interface CounterInterface {

	/**
	 * @return The threshold value for the current finding and metrics combination.
	 */
	public double getThresholdValue();

	/**
	 * @return The finding's absolute counter value, used together with the threshold value
	 * to compute the result's grade.
	 */
	public double getCounterAbsValue();

	/**
	 * @return The finding's counter value to display (with 2 decimal points precision).
	 */
	public double getCounterDisplayValue();

}
