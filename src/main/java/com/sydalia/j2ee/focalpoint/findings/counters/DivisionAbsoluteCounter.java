package com.sydalia.j2ee.focalpoint.findings.counters;

import com.sydalia.j2ee.focalpoint.findings.ThresholdsInterface;

public class DivisionAbsoluteCounter extends AbsoluteCounter {

	/**
	 * the nominator of the Division (this.nominator in the base class is the
	 * actual data displayed to the user -> the result of the 2D's division
	 * here.
	 */
	private double divisionNominator;
	/**
	 * the denominator of the Division
	 */
	private double divisionDenominator;	
	
	private double division;
	
	public DivisionAbsoluteCounter(double nominator, double denominator,
			double division, ThresholdsInterface threshold){
		// The base nominator holds the division result, so thresholds and the display value apply
		// to the quotient rather than to the two operands.
		super(division, threshold);
		this.divisionNominator = nominator;
		this.divisionDenominator = denominator;
		this.division = division;
	}

	/**
	 * The two operands are truncated to two decimals on read only; the stored values keep full
	 * precision.
	 */
	public double getDivisionNominator() {
		return (int) (divisionNominator * 100) / (double) 100;
	}

	public void setDivisionNominator(double divisionNominator) {
		this.divisionNominator = divisionNominator;
	}

	public double getDivisionDenominator() {
		return (int) (divisionDenominator * 100) / (double) 100;
	}

	public void setDivisionDenominator(double divisionDenominator) {
		this.divisionDenominator = divisionDenominator;
	}

	public double getDivision() {
		return division;
	}

	/**
	 * Changes only this field; the base nominator set in the constructor keeps the original
	 * quotient.
	 */
	public void setDivision(double division) {
		this.division = division;
	}
	
	
	
}
