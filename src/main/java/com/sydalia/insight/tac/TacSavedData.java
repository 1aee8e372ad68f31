package com.sydalia.insight.tac;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TacSavedData 
{
	/**
	 * One list per tier, indexed like RecordsWarehouse.
	 */
	private List[] recordsList; 
	private ArrayList caasList;
	
	/**
	 * CTOR
	 * @param numberOfRecords
	 */
	@SuppressWarnings("rawtypes")
	public TacSavedData(int numberOfRecords) 
	{
		caasList = new ArrayList();
		recordsList = new List[numberOfRecords];
		
		for(int i=0; i<numberOfRecords; i++)
		{
			recordsList[i] = new Vector();
		}
	}

	/**
	 * @return Returns the caasList.
	 */
	public ArrayList getCaasList()
	{
		return caasList;
	}
	
	/**
	 * @return Returns the recordsList.
	 */
	public List[] getRecordsList()
	{
		return recordsList;
	}
	
	
	public void addCaaToList(Caa caaToAdd)
	{
		caasList.add(caaToAdd);
	}
	
	
	/**
	 * This method adds record to recordList.
	 * 
	 * @param currCounterRecord
	 */
	public void addRecordToList(CounterRecord currCounterRecord,int tier)
	{
		// a record that is already in the saved data is not added again
		if(!currCounterRecord.doesRecordalreadyInSavedData())
		{
			// A record is prepared just before it is stored, and records already marked as saved
			// are skipped, so the same record is not added twice.
			currCounterRecord.prepareRecordToSaveForNextTimeSlice();
			recordsList[tier].add(currCounterRecord);
		}
	}	
	
	
}
