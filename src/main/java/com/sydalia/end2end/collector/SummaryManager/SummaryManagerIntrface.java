package com.sydalia.end2end.collector.SummaryManager;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;

import java.util.Collection;
import java.util.HashMap;

//This interface includes the functions that are needed from a SummaryManager
public interface SummaryManagerIntrface {
	/**
	 * Adds one record into the running summary.
	 */
	public void addRecord(AbstractCollectorRecord tranRecord);
	/**
	 * May return null when there is nothing to output yet; forceOutput asks for output regardless.
	 */
	public HashMap<AbstractCollectorRecord, Collection<AbstractCollectorRecord>> getSummedRecordMap(long requestTime, boolean forceOutput);	
}
