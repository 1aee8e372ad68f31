/*
 * Reports the host's default time zone and its current offset from GMT in hours, both read from
 * the default Calendar.
 */
package com.sydalia.shared.pw;

import com.sydalia.shared.util.time.I3TimeZone;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HourOfOffSet 
{
    private HourOfOffSet()
    {
     	
    }

    public static float getHourOfOffSet()
    {
        Calendar cal = Calendar.getInstance();
        // Standard offset plus daylight offset right now: 7,200,000 + 3,600,000 ms gives 3.0
        // hours.
        int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        return offset/60f/60/1000;	
    	
    }

	public static float getHourOfOffSet(boolean sendRequest)
    {
		// The argument is ignored.
		return getHourOfOffSet();
    }
    
    public static float getOffset(Date date) 
    {
        I3TimeZone timeZone = new I3TimeZone();
        return timeZone.getOffset(date);
    }
    
    public static TimeZone getTimezone()
    {
    	return Calendar.getInstance().getTimeZone();
    }
}
