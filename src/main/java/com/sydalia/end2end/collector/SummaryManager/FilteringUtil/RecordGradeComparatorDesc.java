package com.sydalia.end2end.collector.SummaryManager.FilteringUtil;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;

import java.util.Comparator;

/**
 * This comparator enables sorting the records in descending order of their filter grade.
 */
public class RecordGradeComparatorDesc implements Comparator<AbstractCollectorRecord>
{
	/**
	 * Compare two records according to the filter grade.
	 *
	 * @param rec1 - the subtrahend
	 * @param rec2 - the minuend
	 */
	@Override
	public int compare(AbstractCollectorRecord rec1, AbstractCollectorRecord rec2)
	{
		// rec2 minus rec1 gives descending order: a higher grade in rec1 yields -1 and sorts
		// first.
		double diff = rec2.getFilterGrade() - rec1.getFilterGrade();
		if (diff != 0.0)
			return (diff < 0.0) ? -1 : 1;
		else
			return 0;
	}
}
