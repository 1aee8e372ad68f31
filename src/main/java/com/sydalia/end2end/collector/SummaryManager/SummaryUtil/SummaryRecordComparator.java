package com.sydalia.end2end.collector.SummaryManager.SummaryUtil;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;

import java.io.Serializable;
import java.util.Comparator;

/**
 *
 * Orders records for summing.
 * Is used by TreeMap: summedRecordsMap of SummaryBranch
 */

public class SummaryRecordComparator implements Comparator<AbstractCollectorRecord>, Serializable
{
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = -4973959192270906940L;

	/**
	 * Logic: use the record's compareForSummary method
	 */
	@Override
	public int compare(AbstractCollectorRecord rec1, AbstractCollectorRecord rec2)
	{
		return rec1.compareForSummary(rec2);
	}
}
