package com.sydalia.insight.shared.stc;

/**
 * Orders start and end points of activity records along a time axis.
 */
public class TimePosition implements Comparable {
	double time;
    AbstractSmartlinkCollector.ActivityRecord record;
    boolean isStartTime;

    public TimePosition(AbstractSmartlinkCollector.ActivityRecord aRecord, double aTime, boolean isStart)
    {
        record = aRecord;
        time = aTime;
        isStartTime = isStart;
    }

	@Override
	public int compareTo(Object o) throws ClassCastException
	{			 
		// Earlier times sort first; at equal times a record's start sorts before its own end.
		final int SMALLER = -1, GREATER = 1, EQUAL = 0;
		// A non-null object that is not a TimePosition gets the ClassCastException below, not this
		// default.
		int retVal = GREATER;

		if(o instanceof TimePosition) 
		{
			TimePosition otherTimePos = (TimePosition)o;
			if (otherTimePos == null)
			{
				retVal = GREATER;
			}
			else if (this.time > otherTimePos.time)
			{
				retVal = GREATER;
			}
			else if (this.time < otherTimePos.time)
			{
				retVal = SMALLER;
			}
			// so we are both in the same time - see if we represent the same record and both are start or end
			else if(this.time == otherTimePos.time)
			{
				if (this.record == otherTimePos.record)
				{
					if (this.isStartTime == otherTimePos.isStartTime)
						retVal = EQUAL;
					else if (this.isStartTime)
						retVal = SMALLER;
					else
						retVal = GREATER;
				}
				else
				{
					// Points of different records at the same time: starts sort before ends; otherwise
					// they compare equal, so sorting keeps their input order.
					if (this.isStartTime == otherTimePos.isStartTime)
						retVal = EQUAL;
					else if (this.isStartTime)
						retVal = SMALLER;
					else
						retVal = GREATER;
				}
			}
			return retVal;
		}
		else 
		{
			throw new ClassCastException();
		}
	}
}
