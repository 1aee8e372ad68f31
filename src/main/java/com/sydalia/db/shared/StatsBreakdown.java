/*
 * Keeps a per-thread map from metric names to long values. Each thread gets its own HashMap on
 * first access, so values set on one thread are not seen by others.
 */
package com.sydalia.db.shared;

import java.util.HashMap;

public class StatsBreakdown
{
	private static ThreadLocal s_statsBreaddown = new ThreadLocal()
    {
        protected synchronized Object initialValue()
        {
            return new HashMap();
        }
    };
	
	public static HashMap get()
	{
		return (HashMap)s_statsBreaddown.get();
	}
	
	public static void clear()
	{
		((HashMap)s_statsBreaddown.get()).clear();
		return;
	}
	
	public static long getMetricVal(String metric)
	{
		// A metric never set, or removed by clear, reads as 0.
		Long value = (Long) ((HashMap)s_statsBreaddown.get()).get(metric);
		if (value != null)
			return value.longValue();
		return 0;
	}
	
	public static void setMetricVal(String metric, long value)
	{
		((HashMap)s_statsBreaddown.get()).put(metric, new Long(value));
		return;
	}

}
