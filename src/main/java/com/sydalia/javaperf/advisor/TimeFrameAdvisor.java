/*
 * Specialises Advisor for a TimeFrameDatabase, which it passes to the superclass and also keeps
 * under its own type so it can count slices. The other constructors build a new
 * AdvisorConfigurator, and use an empty vendor when none is given. It also holds a local factory
 * map, a display object and a results list that callers set or read.
 */
package com.sydalia.javaperf.advisor;

import com.sydalia.javaperf.trace.Trace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class TimeFrameAdvisor extends Advisor implements Serializable
{
	private static final Trace trace = Trace.getInstance(TimeFrameAdvisor.class);
	private TimeFrameDatabase _db;
	private ArrayList _results = null;
	private HashMap _localFactoryMaps = null;
	private TimeFrameAdvisorDisplay _advisorDisplay = null;

	public TimeFrameAdvisor() throws Exception
	{
		super();
	}

	public TimeFrameAdvisor(TimeFrameDatabase db) throws Exception
	{
		// An empty vendor is passed when none is given.
		this(new AdvisorConfigurator(), db, "");
	}

	public TimeFrameAdvisor(TimeFrameDatabase db, String vendor) throws Exception
	{
		this(new AdvisorConfigurator(), db, vendor);
	}

	public TimeFrameAdvisor(AdvisorConfigurator configurator, TimeFrameDatabase db, String vendor) throws Exception
	{
		// The database goes both to Advisor and into _db; a no-argument instance leaves _db null.
		super(configurator, db, vendor);
		_db = db;
	}

	public void setLocalFactoryMaps(HashMap localFactoryMaps)
	{
		this._localFactoryMaps = localFactoryMaps;
	}

	public HashMap getLocalFactoryMaps()
	{
		return _localFactoryMaps;
	}

	public TimeFrameAdvisorDisplay getAdvisorDisplay()
	{
		return _advisorDisplay;
	}

	public TimeFrameAdvisorDisplay setAdvisorDisplay(TimeFrameAdvisorDisplay ad)
	{
		this._advisorDisplay = ad;
		// Returns its argument, so a caller can set the display and use it in one expression.
		return ad;
	}

	public int getSliceCount()
	{
		// Zero when there is no database or its slice id array is null; otherwise the array
		// length.
		if (_db != null && _db.getSliceIdArray() != null)
		{
			return _db.getSliceIdArray().length;
		}
		else
		{
			return 0;
		}
	}

	public ArrayList getResultsInvocationArrayList()
	{
		// The list starts as null, so callers must allow for a null result.
		return _results;
	}
}
