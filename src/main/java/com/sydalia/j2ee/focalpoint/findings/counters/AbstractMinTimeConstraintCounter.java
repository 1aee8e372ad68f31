package com.sydalia.j2ee.focalpoint.findings.counters;

public abstract class AbstractMinTimeConstraintCounter extends AbstractCounter {

	/**
	 * in ms, the minimum natural time that the counted value takes the Thread to
	 * complete (if a method takes 20ms to complete, no one could guarantee that
	 * it won't end in less than 20ms)
	 */
	protected double minTimeConstraintValue;

	/**
	 * Leaves the minimum time at 0.
	 */
	protected AbstractMinTimeConstraintCounter(){
		
	}
	
	/**
	 * Minimum time in ms; 0 applies no constraint.
	 */
	protected AbstractMinTimeConstraintCounter(double minTime){
		minTimeConstraintValue = minTime;
	}

	public double getMinTimeConstraint() {
		return minTimeConstraintValue;
	}
}
