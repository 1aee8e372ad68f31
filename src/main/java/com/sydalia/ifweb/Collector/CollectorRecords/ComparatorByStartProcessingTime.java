/*
 * Orders collector records by ascending start processing time. Only the sign of the difference is
 * returned, and the class is Serializable so it can be serialized along with whatever holds it.
 */
package com.sydalia.ifweb.Collector.CollectorRecords;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Compares two collector records with start processing time.
 */
public class ComparatorByStartProcessingTime<T extends AbstractCollectorRecord> implements Comparator<T> , Serializable {
	
    private static final long serialVersionUID = 4815876382428977258L;

	public ComparatorByStartProcessingTime()
	{
	}

	public int compare(T rec1, T rec2) {
		// The difference is reduced to -1, 0 or 1, e.g. times 5 and 9 give -4 and so -1.
		long nTimeDiff = rec1.getStartProcessingTime() - rec2.getStartProcessingTime();
		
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
