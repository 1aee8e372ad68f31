/*
 * Comparator that sorts PerformanceStatisticsData by rwreqs, largest first.
 */
package com.sydalia.storage.agent.tasks.objects;

import java.util.Comparator;

public class PerformanceStatisticsDataCopmarator implements Comparator<PerformanceStatisticsData>
{

	// Orders by descending read/write requests
	@Override
	public int compare(PerformanceStatisticsData arg0, PerformanceStatisticsData arg1)
	{
		// Swapping the arguments gives high-first order: rwreqs 10 against 5 yields -1.
		return Long.compare(arg1.getRwreqs(), arg0.getRwreqs());
	}

}
