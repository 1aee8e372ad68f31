/*
 * Subclass of AdvisorDisplay20 whose constructors pass straight to it, optionally given an
 * Advisor.
 */
package com.sydalia.javaperf.advisor;

public class TimeFrameAdvisorDisplay extends AdvisorDisplay20
{
	public TimeFrameAdvisorDisplay(Advisor a) throws Throwable
	{
		super(a);
	}

	public TimeFrameAdvisorDisplay() throws Throwable
	{
		super();
	}
}
