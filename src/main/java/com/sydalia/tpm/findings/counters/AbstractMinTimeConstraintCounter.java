/*
 * Adds a minimum-time constraint value to the counter base; the no-argument constructor leaves it
 * at 0.0.
 */
package com.sydalia.tpm.findings.counters;

public abstract class AbstractMinTimeConstraintCounter extends AbstractCounter {

	protected double minTimeConstraintValue;		

	protected AbstractMinTimeConstraintCounter(){
	}
	
	protected AbstractMinTimeConstraintCounter(double minTime){
		this.minTimeConstraintValue = minTime; 
	}
	
	public double getMinTimeConstraint() {
		return minTimeConstraintValue;
	}
}
