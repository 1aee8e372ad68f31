package com.sydalia.end2end.collector.SummaryManager.SummaryUtil;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.E2EUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Summary manager used by the collectors for summarize records as function of time.
 * <br>
 * Records are kept in branches, one per instance and branch start time, ordered by the SummaryBranchComparator. 
 * <br>
 *
 */

public class SummaryUtil implements BranchManagerInterface, Serializable
{	
	private static final long serialVersionUID = 7475255599363870844L;

	protected static final long RECORD_AMOUNT_LIMIT= 10_000;
	
	protected static final double PRECENT_LIMIT = 0.8;
			
	protected TreeMap <AbstractCollectorRecord,SummaryBranch> branchHolder; 		// one branch per instance and branch start time
	
	protected SummaryBranchComparator branchComparator;
	
	protected SummarySettings summarySettings;
	
	
	public SummaryUtil(SummarySettings summarySettings)
	{   
	    init(summarySettings);
	}
	
	/**
	 * initialize summarizer with configuration parameters
	 */
	public void init(SummarySettings summarySettings)
	{
		this.summarySettings = summarySettings;
		branchComparator = new SummaryBranchComparator();
		initDataObjects();
	}
	
	/**
	 * Objects initialization
	 */
	private void initDataObjects()
	{
		if(branchHolder == null)
			branchHolder = new TreeMap<AbstractCollectorRecord,SummaryBranch>(branchComparator);
	}

	/**
	 * Receive summary branch, creating it if missing 
	 */
	protected SummaryBranch  getBranch(AbstractCollectorRecord record)
	{
		SummaryBranch branch = branchHolder.get(record);
		if(branch == null)
		{
			branch = new SummaryBranch(summarySettings,record.getBranchStartTime());
			// The key is a clone, so later changes to the caller's record do not shift the key's
			// place in the TreeMap.
			branchHolder.put(record.clone(), branch);
		}
		return branch;
	}
	
	/**
	 *  Adds a record to its summary branch. 
	 */
	@Override
	public void addRecord(AbstractCollectorRecord record)
	{
		// Branch start time must be set before the lookup, since the branch comparator orders keys
		// by it.
		record.setBranchStartTime(E2EUtils.getSliceStartTime(record.getStartTime(),summarySettings.getSummaryBranchPeriod()));
		SummaryBranch branch  = getBranch(record);
		branch.addRecord(record);
	}
	
	/**
	 * Returns the amount of collector Records in the Branches.
	 * @return int, amount of records.
	 */
	public int getRecordCount()
	{		
		Iterator<SummaryBranch> iter = branchHolder.values().iterator();
		int recordCount =0;
		while (iter.hasNext())
		{
			recordCount += iter.next().getRecordCount();
		}
		return recordCount;
	}

	public int getNumberOfBranches()
	{
		return branchHolder.size();
	}
	
	/**
	 *   Method Summarize records immediately, without keeping them in branches.
	 */
	@Override
	public Collection<AbstractCollectorRecord> sumRecordsImmediatly(Collection<AbstractCollectorRecord> recordList)	
	{
		// Start time 0 is fine here because this branch is never checked for readiness.
		SummaryBranch sb = new SummaryBranch(summarySettings,0);	
		if(recordList == null)
			return null;
		Iterator<AbstractCollectorRecord> recIterator = recordList.iterator();
		while(recIterator.hasNext())
		{
			sb.addRecord(recIterator.next());
		}	
		return sb.getSummedRecords();
	}
	
	/**
	 * Method that run over the reference map to gather all the available branches to be summed
	 * @param timeStampCursor
	 * @param forceOutput - output all branches regardless of their readiness
	 * @return Map that include the summed records ready to be delivered to the insert process, or null if none.
	 */
	@Override
	public HashMap<AbstractCollectorRecord,Collection<AbstractCollectorRecord>> getSummedRecords(long timeStampCursor, boolean forceOutput)
	{
		HashMap<AbstractCollectorRecord,Collection<AbstractCollectorRecord>> summedRecordMap = new HashMap<AbstractCollectorRecord, Collection<AbstractCollectorRecord>>();
		boolean mapHolderNotEmpty = false;
		// the holder of the summaryBranches 
		Iterator<Map.Entry<AbstractCollectorRecord, SummaryBranch>> branchItr = branchHolder.entrySet().iterator();
		AbstractCollectorRecord key = null;
		SummaryBranch currBranch = null;
		//for each branch set
		while(branchItr.hasNext())
		{
			Map.Entry<AbstractCollectorRecord, SummaryBranch> entry = branchItr.next();
			key = entry.getKey();
			currBranch  = entry.getValue();
			// output is forced or the waiting status is over.
			if( forceOutput || currBranch.isReadyForOutput(timeStampCursor))
			{
				summedRecordMap.put(key, currBranch.getSummedRecords());
				// Removed through the iterator to avoid ConcurrentModificationException on the
				// TreeMap.
				branchItr.remove();
				mapHolderNotEmpty = true;
			}
		}
		if(!mapHolderNotEmpty)
			return null;
		else
			return summedRecordMap;
	}
	
	
	//-------------------------- GETTERs AND SETTERs  ---------------------------//	
	
	public SummarySettings getSummarySettings() 
	{
		return this.summarySettings;
	}
	
	
	public void setSummarySettings(SummarySettings summarySettings) 
	{
		this.summarySettings = summarySettings;
	}
	
	
	/**
	 * Returns a short description of the current branches and records.
	 */
	public String getCurrentBranchesData() throws IOException
	{
		StringBuilder content = new StringBuilder();				
		content.append("current"+": "+ getNumberOfBranches()  + " branches with "+getRecordCount()+" records");
		return content.toString();
	}
	
	/**
	 * Collects the overflowing branches of the summarizer.
	 * 
	 * @return list of the overflowing branches 
	 * or null if no over flow branches were found 
	 */
	public List<SummaryBranch> getOverflowBranches()
	{
		Iterator<SummaryBranch> branchItr = branchHolder.values().iterator();
		List<SummaryBranch> overflowBranchesCol = null;
		SummaryBranch currBranch = null;
		while (branchItr.hasNext())
		{
			currBranch  = branchItr.next(); 
			// Branches stay in the holder; this only lists them.
			if( currBranch.isBranchOverflow())
			{
				if(overflowBranchesCol == null)
					overflowBranchesCol  = new ArrayList<SummaryBranch>();
				overflowBranchesCol.add(currBranch);
			}
		}
		// Null, not an empty list, when no branch overflows.
		return overflowBranchesCol;
	}
	
}
