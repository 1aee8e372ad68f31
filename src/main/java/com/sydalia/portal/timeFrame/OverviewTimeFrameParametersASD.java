package com.sydalia.portal.timeFrame;

/**
 * The time parameters of the overview time frame: a date and the period that ends at it.
 */
public class OverviewTimeFrameParametersASD extends TimeFrameParametersASD
{
	/**
	 * @param radioValue "R" for the last timePeriod units, any other value for the period that ends
	 *            at date
	 * @param unit the unit of timePeriod: "H" hours, "D" days, "W" weeks or "M" months
	 * @param timePeriod the number of units
	 * @param date end of the period in GMT milliseconds
	 * @param timeParametersASD the time parameters string, "" until it is built
	 * @param offset the time zone offset of the client in minutes
	 */
	public OverviewTimeFrameParametersASD(String radioValue, String unit, String timePeriod, String date, String timeParametersASD, String offset)
	{
		super(radioValue, unit, timePeriod, "", date, timeParametersASD, offset);
	}
}
