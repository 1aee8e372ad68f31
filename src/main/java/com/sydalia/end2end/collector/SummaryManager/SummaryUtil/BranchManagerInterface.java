package com.sydalia.end2end.collector.SummaryManager.SummaryUtil;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;

import java.util.Collection;
import java.util.Map;

public interface BranchManagerInterface
{
	/**
	 *  Add record to the branch
	 */
	public void addRecord(AbstractCollectorRecord record);
	
	
	/**
	 *   Method Summarize records immediately, without keeping them in branches.
	 */
	public Collection<AbstractCollectorRecord> sumRecordsImmediatly(Collection<AbstractCollectorRecord> recordList);
	
	/**
	 * Method that run over the reference map to gather all the available branches to be summed
	 * @param timeStampCursor
	 * @param forceOutput - output all branches regardless of their readiness
	 * @return Map that include the summed records ready to be delivered to the insert process.
	 */
	
	public Map<AbstractCollectorRecord,Collection<AbstractCollectorRecord>> getSummedRecords(long timeStampCursor, boolean forceOutput) ;
}
