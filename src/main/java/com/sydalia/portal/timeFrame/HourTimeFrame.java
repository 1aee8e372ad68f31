package com.sydalia.portal.timeFrame;

/**
 * The time frame of the hour time-frame portlet, whose dates are whole hours: the from date is
 * rounded down and the to date up.
 */
public class HourTimeFrame extends TimeFrame
{
	private static final long HOUR = 3600000L;

	@Override
	protected void calculate(TimeFrameParametersASD params, String minSummaryLevel)
	{
		super.calculate(params, minSummaryLevel);
		long from = Long.parseLong(params.getFromDate());
		long to = Long.parseLong(params.getToDate());
		params.setFromDate(String.valueOf(from - from % HOUR));
		params.setToDate(String.valueOf(to % HOUR == 0 ? to : to - to % HOUR + HOUR));
		params.buildTimeParametersASD();
	}
}
