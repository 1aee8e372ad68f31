package com.sydalia.tpm.findings.counters;

import com.sydalia.tpm.findings.ThresholdsInterface;

/**
 * The Class DivisionAbsoluteCounter.
 */
public class DivisionAbsoluteCounter extends AbsoluteCounter
{

	
	/** The division. */
	private double division;
	
	/** The division nominator. */
	private double divisionNominator;
	
	/** The division denominator. */
	private double divisionDenominator;	

	
	/**
	 * Instantiates a new division absolute counter.
	 *
	 * @param nominator the nominator
	 * @param denominator the denominator
	 * @param division the division
	 * @param threshold the threshold
	 */
	public DivisionAbsoluteCounter(double nominator,
			double denominator,
			double division, 
			ThresholdsInterface threshold)
	{
		// The division result is passed on as the nominator, so threshold checks and the display
		// value work on the ratio and not on its parts.
		super(division,threshold);
		this.divisionNominator=nominator;
		this.divisionDenominator=denominator;
		this.division=division;
	}
	
	/**
	 * Gets the division nominator.
	 *
	 * @return the division nominator
	 */
	public double getDivisionNominator()
	{
		// Truncated to two decimals for display; the stored field keeps full precision.
		return (int)(divisionNominator*100)/100.0;
	}
	
	/**
	 * Sets the division nominator.
	 *
	 * @param divisionNominator the new division nominator
	 */
	public void setDivisionNominator(double divisionNominator)
	{
		this.divisionNominator=divisionNominator;
	}
	
	/**
	 * Gets the division denominator.
	 *
	 * @return the division denominator
	 */
	public double getDivisionDenominator()
	{
		// Truncated to two decimals in the same way as the nominator.
		return (int)(divisionDenominator*100)/100.0;
	}
	
	/**
	 * Sets the division denominator.
	 *
	 * @param divisionDenominator the new division denominator
	 */
	public void setDivisionDenominator(double divisionDenominator)
	{
		this.divisionDenominator=divisionDenominator;
	}
	
	/**
	 * Gets the division.
	 *
	 * @return the division
	 */
	public double getDivision()
	{
		return division;
	}

	/**
	 * Sets the division.
	 *
	 * @param division the new division
	 */
	public void setDivision(double division)
	{
		this.division = division;
	}
	

}
