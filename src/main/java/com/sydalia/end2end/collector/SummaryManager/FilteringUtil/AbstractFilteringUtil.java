package com.sydalia.end2end.collector.SummaryManager.FilteringUtil;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is used for records filtering according to filtering rules
 */

public abstract class AbstractFilteringUtil
{
	protected long topListSize;
	
	protected AbstractInstanceInfo instInfo;
	
	protected int avgTimeWeight; // filtering grade parameter
	
	protected int SLAWeight; // filtering grade parameter
	
	protected double topNTotalPeriod;
	
	protected double totalInstanceFltPeriod; 
	
	protected ArrayList<String> resetIdentifiersList;
	
	protected HashMap<String,Integer> resetIdentifiersMapping;
	
	protected boolean enableFiltering;
	
	protected RecordGradeComparatorDesc gradeComparator;
	
	// TODO change to enum type
	protected int dataType;
	
	
	//-------------------------- Constructors  ---------------------------------//
	
	
	/**
	 * "Default" dataType value is set to "0".
	 */
	public AbstractFilteringUtil(AbstractInstanceInfo instInfo)
	{
		this(instInfo,0);
	}
	
	public AbstractFilteringUtil(AbstractInstanceInfo instInfo, int dataType)
	{
		this.instInfo = instInfo;
		this.gradeComparator = new RecordGradeComparatorDesc();
		this.topNTotalPeriod = 0;
		this.totalInstanceFltPeriod = 0;
		this.dataType = dataType;
		
		// default grading weights
		avgTimeWeight = 1;
		SLAWeight = 1;		
		// no top list until an implementation sets its size
		topListSize = 0;
		enableFiltering = true;
	}
	
	//-------------------------- Ends Constructors  -----------------------------//
	
	
	//-------------------------- Methods  ---------------------------------------//

	/**
	 * Perform filtering.
	 * 
	 * Logic:
	 * 
	 * 1. grade the records in summedList using the configured weights
	 * 2. sort the summedList by grade
	 * 3. move the records with the biggest grade from the summedList to the topNList
	 * 4. move the records of topNList beyond topListSize back to the summedList
	 * 
	 * flow 1 - for an empty topNList --> move the top records from the summedList to the topNList
	 * flow 2 - for "regular" topNList --> shuffle the top records between the summedList & the topNList, according to the grade
	 * 
	 * @param topNList  
	 *					the current top records; updated in place
	 *	
	 * @param summedList 
	 * 					the summed records; updated in place
	 */
	public void doFiltering(List<AbstractCollectorRecord> topNList, List<AbstractCollectorRecord> summedList)
	{
		// Records collected here are appended to topNList only after the scan, so both lists are
		// never changed while iterated together.
		LinkedList<AbstractCollectorRecord> addToTopNList = new LinkedList<AbstractCollectorRecord>();
		
		// no filtering when the top list can hold at most one record
		if( topListSize <= 1 )
		{
			return;
		}
		// put the score to records in the summed list
		gradeRecords(summedList);
		
		Collections.sort(summedList, this.gradeComparator);	
		
		// flow: 1 - for an empty topNList --> move the top records from the summedList to the topNList
		Iterator<AbstractCollectorRecord> summedListItr = summedList.iterator();
		
		
		int recCount = 0;
		
		if( topNList.isEmpty() )
		{
			// move N-1 top records from summedList to topNList
			while( summedListItr.hasNext() && recCount <= this.topListSize - 2 )
			{
				topNList.add(summedListItr.next());
				summedListItr.remove();
				recCount++;
			}					
		}
		else
		{
			// flow: 2 - for "regular" topNList --> shuffle the top records between the summedList & the topNList, according to the grade
			boolean continueSearch = true;
			// Sorted descending so the first topN record compared against is the one with the
			// highest grade.
			Collections.sort(topNList, this.gradeComparator);
			// the topList should include the top records of the summedList and (!) the topNList
			while (summedListItr.hasNext() && continueSearch )
			{
				// A new iterator per summed record, so each one is compared from the start of the
				// sorted topNList.
				Iterator<AbstractCollectorRecord>  topNListItr = topNList.iterator();
				AbstractCollectorRecord summedRec = summedListItr.next();
				
				while (topNListItr.hasNext())
				{
					AbstractCollectorRecord topNRec = topNListItr.next();
					// The summed record is taken as soon as it beats any topN record; strictly
					// greater, so equal grades stay in the summed list.
					if(summedRec.getFilterGrade() > topNRec.getFilterGrade())
					{
						// move the record to the topNList
						addToTopNList.add(summedRec);
						// Removing objects from a list while iterating it raises a ConcurrentModificationException...
						// so it is better to use an Iterator's remove method.
						summedListItr.remove();
						
						// Because summedList is sorted descending, once a record beats no topN
						// record no later one can, which ends the outer loop.
						continueSearch = true;
						break;
					}
					// for break from the while loop
					continueSearch = false;
				}
			}
			
			// Appended unsorted; the list may now exceed topListSize until trimmed below.
			topNList.addAll(addToTopNList);
			// in case the number of the records in the topN is bigger than the required, move redundant records back to the summedList
			if (this.topListSize < topNList.size())
			{
				Collections.sort(topNList, this.gradeComparator);
				// Copies the tail before clearing it, since subList is a view and clearing first
				// would lose those records.
				summedList.addAll(topNList.subList((int)this.topListSize, topNList.size()));
				// Clearing the view removes the tail from topNList itself, leaving exactly
				// topListSize records.
				topNList.subList((int)this.topListSize, topNList.size()).clear();
			}
			
				
			
		}// ends if size == 0		
		
		
	}// ends doFiltering
	
	/**
	 * Sets the filter grade of every record in the summedList
	 * and adds its period to totalInstanceFltPeriod.
	 * 
	 * @param summedList
	 */
	private void  gradeRecords(List<AbstractCollectorRecord> summedList)
	{
		AbstractCollectorRecord rec;
		
		for(Iterator<AbstractCollectorRecord> itr = summedList.iterator(); itr.hasNext(); )
		{
			rec = itr.next();
			rec.setFilterGrade(this.avgTimeWeight, this.SLAWeight);
			// Accumulates across calls and is never reset in the shown code, so it grows with each
			// filtering round.
			totalInstanceFltPeriod += rec.getPeriodForFilter();
		}
	}
	
	/**
	 * Return id int from the config Identification map.
	 * 
	 * @param identifierName
	 * @return id number, or 0 if the identifier is not mapped
	 */
	public int getIdentifierMapping(String identifierName)
	{
		// Throws NullPointerException if initIdentifiersMapping has not set the map yet.
		Integer identifierIntVal = this.resetIdentifiersMapping.get(identifierName);
		if(identifierIntVal == null)
		{
			return 0;
		}
		return identifierIntVal;
	}
	
	/**
	 * Filter implementation must provide a method for setting the avg time grade number
	 * The number is used by the "Grader" that assign the time period grade of the record as part of the instance's grading value.
	 */
	public abstract void setAvgTimeWeight();
	
	/**
	 * Filter implementation must provide a method for setting the SLA grade number
	 * The number is used by the "Grader" that assign the SLA time period grade of the record as part of the instance's grading value.
	 */
	public abstract void setSLAWeight();
	
	/**
	 * Filter implementation must provide a method for setting the maximal size of the top list.
	 */
	public abstract void setTopListSize();
	
	/**
	 * Filter implementation must provide a method for initializing the reset identifiers list.
	 */
	public abstract void initResetIdentifiersList();	
	
	/**
	 * Filter implementation must provide a method for setting the filtering uses boolean flag
	 *  		A configuration object value. 
	 */
	public abstract void setEnableFiltering();	
	
	/**
	 * 	Init the identification names mapping.
	 * 	The Identifications will be changed to int: to lower the cost of resolving Identification during the extraction.
	 * 	Mapped values are read via getIdentifierMapping(String).
	 */
	public abstract void initIdentifiersMapping();
	
	
	/**
	 * Method used for the load mechanisem, perform init the setting.
	 */
	public void load(AbstractInstanceInfo instanceInfo)
	{
		this.instInfo = instanceInfo;
	}

	//-------------------------- Ends Methods  ---------------------------------//

	
	//-------------------------- GETTERS  --------------------------------------//
	
	
	public long getTopListSize()
	{
		return this.topListSize;
	}

	public boolean isEnableFiltering()
	{
		return enableFiltering;
	}

	public ArrayList<String> getResetIdentifiersList() {
		return resetIdentifiersList;
	}


	public double getTotalInstanceFltPeriod()
	{
		return this.totalInstanceFltPeriod;
	}
	
}
