/*
 * Orders collector records by ascending start time, turning the time difference into -1, 0 or 1.
 * Records with equal start times compare as 0.
 */
package com.sydalia.ifweb.Collector.CollectorRecords;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;

import java.io.Serializable;
import java.util.Comparator;

public class ComparatorByStartTime<T extends AbstractCollectorRecord> implements Comparator<T> , Serializable {
	
	private static final long serialVersionUID = 4815876382428977258L;

	public ComparatorByStartTime()
	{
	}

	public int compare(T rec1, T rec2) {
		// For example, 120 against 80 gives 40 and so 1.
		long nTimeDiff = rec1.getStartTime() - rec2.getStartTime();
		
		if (nTimeDiff < 0)
		{
			return -1;
		}
		else if (nTimeDiff > 0)
		{
			return 1;
		}

		return 0;
	}

}
