package com.sydalia.end2end.collector.SummaryManager.SummaryUtil;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * SummaryBranch includes all records collected during dataPeriod.
 * After the time frame has passed, and all the necessary data has been collected (or after a certain timeOut), the records are summed up 
 * and send to insert table.
 */
public class SummaryBranch implements Serializable
{	
	private static final long serialVersionUID = -8559439866654429771L;

	protected long branchStartTime;
	
	/**
	 * map that holds the record graded by the recordComparator
	 */
	protected TreeMap<AbstractCollectorRecord,AbstractCollectorRecord> summedRecordsMap;
	
	/**
	 * For summed up the collected records
	 */
	protected SummaryRecordComparator recordComparator;
	
	protected SummarySettings summarySettings;
	
	protected long timeForOutput;
	
   /**
    *  CONSTRUCTOR 
    *  
    * @param summarySettings 
    * @param branchStartTime - branch ctor time
    * 
    */
	public SummaryBranch(SummarySettings summarySettings, long branchStartTime)
	{
		recordComparator = new SummaryRecordComparator();
		// Records equal under compareForSummary share one entry, and that entry holds their summed
		// counters.
		summedRecordsMap = new TreeMap<AbstractCollectorRecord,AbstractCollectorRecord>(recordComparator);
		this.summarySettings = summarySettings;
		this.branchStartTime = branchStartTime;
		timeForOutput = 0;
	}
	
	/**
	 * Add new records to the summedRecordsMap. 
	 */
	public void addRecords(Collection<AbstractCollectorRecord> recordCol)
	{
		Iterator<AbstractCollectorRecord> recIter =   recordCol.iterator();
		while(recIter.hasNext())
		{
			addRecord(recIter.next());
		}
	}
	
	/**
	 * 
	 * @param record - the record to add
	 */
	public void addRecord(AbstractCollectorRecord record)
	{
		AbstractCollectorRecord valRecord = summedRecordsMap.get(record);
		if( valRecord == null)
		{
			// A clone is stored so later summing does not change the caller's first record.
			valRecord = record.clone();
			summedRecordsMap.put(valRecord,valRecord);				
		}
		else
		{
			valRecord.sumRecordCounters(record);
		}		
	}

	public Collection<AbstractCollectorRecord> getSummedRecords()
	{
		// A live view of the map; resetSummaryBranch replaces the map, so a view taken earlier
		// keeps the old records.
		return summedRecordsMap.values();
		
	}
	
	/**
	 * Check if recordsMap is ready for collect the data from the current reference object (key). Condition:
	 * 1. The branch is older than during time. + 
	 * 2. the delay time to pass.
	 * 
	 * @param requestTime - timeStamp to check as deadLine for output
	 * @return
	 */
	protected boolean isReadyForOutput(long requestTime)
	{
		// With a period of 60 and a delay of 10, branchPeriod is 70, and a branch starting at 0 is
		// first ready at request time 70.
		long branchPeriod =  summarySettings.getSummaryBranchPeriod() + summarySettings.getSummaryDelayPeriod();
		if( ((branchStartTime + branchPeriod) <=  requestTime))
		{			
			// an extra delay for records that belong to branch, that were came from different collectors while there is no guarantee
			// for records to come at the same time.
			if((branchStartTime + branchPeriod )< (requestTime - branchPeriod))
			{
				if(this.timeForOutput == 0)
				{
					// The first late check only arms the timer and reports not ready.
					this.timeForOutput = requestTime + branchPeriod;
					return false;
				}
				// Strictly later than the armed time; an equal request time keeps waiting.
				if(requestTime > this.timeForOutput )
				{
					// The timer is cleared so the branch could be armed again if kept.
					this.timeForOutput = 0;
					return  true;
				}
			}
			else
				return  true;
		} 
		return false;		
	}
	
	/**
	 * 	Checks that the selected branch is not over the limits
	 */
	protected boolean isBranchOverflow()
	{
		// the the branch is become "big"
		if(getRecordCount() >= summarySettings.getBranchOverflowThreshold())
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Replaces the summedRecordsMap with an empty map.
	 */
	public void resetSummaryBranch()
	{
		summedRecordsMap = new TreeMap<AbstractCollectorRecord,AbstractCollectorRecord>(recordComparator);
	}
	

	//-------------------------- GETTER and SETTERS  ---------------------------//
	
	
	public long getRecordCount() 
	{
		return summedRecordsMap.size();
	}
	
	
	public long getBranchStartTime()
	{
		return branchStartTime;
	}

	public SummarySettings getSummarySettings()
	{
		return summarySettings;
	}

}
