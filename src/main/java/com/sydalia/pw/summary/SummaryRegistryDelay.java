/*
 * Loads the summary delays (hourly, daily, weekly, monthly) from the registry once, in a lazily
 * built singleton, and serves them to the summary classes; SummaryHour and SummaryMonth take the
 * hour and month values as their m_hoursDelay. The constructor sends one registry request with
 * four gets and lets SummaryRegistryHelper flatten each answer by its rowset id. If the request or
 * any parsing step throws, fixed fallbacks replace all four values.
 */
package com.sydalia.pw.summary;

import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;

import java.util.Properties;

/**
 * 
 * The purpose of this class is to hold the data that pulled from the registry.
 * 
 */
public class SummaryRegistryDelay
{

	/**************** SINGLETON ****************/
	private static SummaryRegistryDelay singleTon = null;
	
	/**
	 * Volatile, so a thread that sees isSet true also sees the instance and its fields; all delay
	 * values are static.
	 */
	private static volatile boolean isSet = false;
	
	private static final String REGISTRY_HOUR_DELAY = "registry/products/pw/summary/hours-delay/hourly-hour-delay";
	
	private static final String HOUR_DELAY = "hourly-hour-delay";
	
	private static final String REGISTRY_DAY_DELAY = "registry/products/pw/summary/hours-delay/daily-hour-delay";
	
	private static final String DAY_DELAY = "daily-hour-delay";
	
	private static final String REGISTRY_WEEK_DELAY = "registry/products/pw/summary/hours-delay/weekly-hour-delay";
	
	private static final String WEEK_DELAY = "weekly-hour-delay";
	
	private static final String REGISTRY_MONTH_DELAY = "registry/products/pw/summary/hours-delay/monthly-hour-delay";
	
	private static final String MONTH_DELAY = "monthly-hour-delay";
	
	/**
	 * Stays 0 when the registry answers without this key; on an error the fallback is 0 for hours
	 * and 4 for the other three.
	 */
	private static int hourDelay = 0;
	
	private static int dayDelay = 0;
	
	private static int weekDelay = 0;
	
	private static int monthDelay = 0;
	
	/**
	 * CTR
	 */
	@SuppressWarnings(value = "unchecked")
	private SummaryRegistryDelay()
	{
		try
		{
			// Each get carries an id, 2 to 5, that tags its rowset in the response, and the same
			// id is used below to pull that rowset back out.
			RegistryRequestBuilder rqb = new RegistryRequestBuilder(1);
			rqb.addGet(2,REGISTRY_HOUR_DELAY);
			rqb.addGet(3,REGISTRY_DAY_DELAY);
			rqb.addGet(4,REGISTRY_WEEK_DELAY);
			rqb.addGet(5,REGISTRY_MONTH_DELAY);
			RegistryResponseHandler rh = rqb.sendRequestToFocal();
			// The helper returns null when no rowset has the id, which makes p.get throw and sends
			// control to the fallback branch.
			Properties p = SummaryRegistryHelper.transformResponseToProerties(rh,2);
			if (null!=p.get(HOUR_DELAY))
				hourDelay = Integer.parseInt((String)p.get(HOUR_DELAY));
			p = SummaryRegistryHelper.transformResponseToProerties(rh,3);
			if (null!=p.get(DAY_DELAY))
				dayDelay = Integer.parseInt((String)p.get(DAY_DELAY));
			p = SummaryRegistryHelper.transformResponseToProerties(rh,4);
			if (null!=p.get(WEEK_DELAY))
				weekDelay = Integer.parseInt((String)p.get(WEEK_DELAY));
			p = SummaryRegistryHelper.transformResponseToProerties(rh,5);
			if (null!=p.get(MONTH_DELAY))
				monthDelay = Integer.parseInt((String)p.get(MONTH_DELAY));
		}
		catch(Exception rge)
		{
			// The fallbacks overwrite all four values, including any parsed before the failure; a
			// non-numeric value also lands here.
			hourDelay = 0;
			dayDelay = 4;
			weekDelay = 4;
			monthDelay = 4;
		}
	}

	/**
	 * singleton ctr
	 */
	public static SummaryRegistryDelay getInstance() 
	{
		// Double-checked locking: later calls read the volatile flag without taking the lock, and
		// only the first caller builds the instance.
		if( !isSet)
		{
			synchronized( SummaryRegistryDelay.class ) 
			{
				if( !isSet) 
				{
					singleTon = new SummaryRegistryDelay();
					if (null!=singleTon)
						isSet = true;
				}
			}
		}
		return singleTon;
	}
	
	public int getHourDelay()
	{
		return hourDelay;
	}
	
	public int getDayDelay()
	{
		return dayDelay;
	}
	
	public int getWeekDelay()
	{
		return weekDelay;
	}
	
	public int getMonthDelay()
	{
		return monthDelay;
	}
}
