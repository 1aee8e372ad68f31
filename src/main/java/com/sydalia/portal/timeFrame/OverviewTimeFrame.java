package com.sydalia.portal.timeFrame;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.general.User;

import javax.portlet.PortletRequest;

/**
 * The time frame of the overview portlets: a period ending at a chosen date. It is kept apart from
 * the time frame of the other portlets, under names starting with "overview".
 */
public class OverviewTimeFrame extends TimeFrame
{
	@Override
	public OverviewTimeFrameParametersASD updateTimeParametersPortlet(PortletRequest req, Resource res, User user, String minSummaryLevel, boolean blnStore)
	{
		return (OverviewTimeFrameParametersASD) super.updateTimeParametersPortlet(req, res, user, minSummaryLevel, blnStore);
	}

	public OverviewTimeFrameParametersASD setTimeParameters(OverviewTimeFrameParametersASD params, PortletRequest req, Resource res, User user)
	{
		return (OverviewTimeFrameParametersASD) super.setTimeParameters(params, req, res, user);
	}

	@Override
	protected String getKey(String name)
	{
		return "overview" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	@Override
	protected TimeFrameParametersASD newParameters()
	{
		return new OverviewTimeFrameParametersASD(TimeFrameParametersASD.RADIO_RELATIVE, "D", "1", "", "", "0");
	}
}
