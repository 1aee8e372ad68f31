/*
 * Holds one application-server metric reading: two numerator/denominator pairs, the instance and
 * parameter ids, an instance name and the owning slice id. The instance and parameter ids are
 * final and fixed at construction, -1 for the no-argument bean constructor, while the other values
 * stay settable.
 */
package com.sydalia.javaperf.db.access;

import java.io.Serializable;

public class AppServerMetrics implements Serializable {
	private static final long serialVersionUID = 1L;

	double absoluteDenominator;
	double absoluteNumerator;
	double denominatior;
	double numerator;
	
	String instanceName;
	
	final long instanceID;
	final long paramID;
	
	/**
	 * ID of the slice appServer metrics belongs to
	 */
	long sliceId;
	
	public AppServerMetrics(){
		instanceID = -1L;
		paramID = -1L;
	}
	
	public AppServerMetrics(long id, long paramID, double absoluteDenominator, double absoluteNumerator, double denominator, double numerator){
		this.instanceID = id; 
		this.paramID = paramID;
		this.absoluteDenominator = absoluteDenominator;
		this.absoluteNumerator = absoluteNumerator;
		this.denominatior = denominator;
		// sliceId and instanceName are not set here, so they stay 0 and null until their setters
		// run.
		this.numerator = numerator;
	}
	
	/*
	 * getter/setter methods
	 */
	public double getAbsoluteDenominator() {
		return absoluteDenominator;
	}
	public void setAbsoluteDenominator(double absoluteDenominator) {
		this.absoluteDenominator = absoluteDenominator;
	}
	public double getAbsoluteNumerator() {
		return absoluteNumerator;
	}
	/**
	 * Takes a long, which widens to the double field, so a fractional absolute numerator can only
	 * arrive through the constructor.
	 */
	public void setAbsoluteNumerator(long absoluteNumerator) {
		this.absoluteNumerator = absoluteNumerator;
	}
	public double getDenominatior() {
		return denominatior;
	}
	public void setDenominatior(double denominatior) {
		this.denominatior = denominatior;
	}
	public double getNumerator() {
		return numerator;
	}
	public void setNumerator(double numerator) {
		this.numerator = numerator;
	}
	public long getParamID() {
		return paramID;
	}
	public long getInstanceID() {
		return instanceID;
	}
	public String getInstanceName() {
		return instanceName;
	}
	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}
	public void setSliceId(long id) {
		sliceId = id;
	}
	public long getSliceId() {
		return sliceId;
	}
}
