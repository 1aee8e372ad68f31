package com.sydalia.end2end.collector.records;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Abstract class for general splitter, to split records to splinters according to time slices, and then returns
 * list of generated records.
 *
 */
public abstract class AbstractRecordSplitter {
	protected long timeSlicePeriod;
	protected long periodForSplit;
	protected boolean isConfValid;
	protected BasicConfigurationManager basicConfMgr;
	

	protected AbstractRecordSplitter(long timeSlicePeriod){
		this.timeSlicePeriod = timeSlicePeriod;
	}
	
	/**
	 * Splits the given record to list of records according to the relative time-period
	 * inside every time-period.
	 * @param record
	 * @return LinkedList<AbstractCollectorRecord> splinters list - containing the record itself
	 * when no split is needed.
	 */
	public LinkedList<AbstractCollectorRecord> splitRecordIfNeeded(AbstractCollectorRecord record){
		
		long startTime = record.getStartTime();
		long curStartTime = startTime;
		long recordNum = 1;
		long periodForSplit = record.getPeriodForSplit();
 		// Rounds up to the next slice boundary past startTime; e.g. start 1250 and period 1000
 		// gives 2000, and a start already on 1000 gives 2000.
 		long nextSliceTime = ((startTime+timeSlicePeriod)/timeSlicePeriod)*timeSlicePeriod;

 		LinkedList<AbstractCollectorRecord> splittedRecList = new LinkedList<AbstractCollectorRecord>();
 		// Splits only when the record runs past the next boundary, e.g. start 1250 with length
 		// 1500 ends at 2750, after 2000.
 		if(nextSliceTime < startTime+periodForSplit){
 			do{
 				AbstractCollectorRecord newRecord = record.clone();
 				// E.g. the first splinter covers 1250 to 2000, so its part is 750/1500 = 0.5.
 				double splitRelativePart = (double)(nextSliceTime-curStartTime)/periodForSplit;
 				newRecord.setSplitRelativePart(splitRelativePart);
 				newRecord.setStartTime(curStartTime);
 				newRecord.setSplinteredRecordNum(recordNum++);
 				splittedRecList.add(newRecord);

 				//go to next period.
 				curStartTime = nextSliceTime;
 				nextSliceTime += timeSlicePeriod;
 			}while(nextSliceTime < startTime+periodForSplit);

 			//add the last time slice
 			AbstractCollectorRecord newRecord = record.clone();
 			newRecord.setSplinteredRecordNum(recordNum++);
 			// The last splinter takes the remainder from the last boundary, e.g. 2750-2000 = 750
 			// gives 0.5, so all parts sum to 1.
 			double splitRelativePart = (double)(startTime+periodForSplit - (nextSliceTime-timeSlicePeriod))/periodForSplit;
			newRecord.setSplitRelativePart(splitRelativePart);
			newRecord.setStartTime(curStartTime);
			splittedRecList.add(newRecord);
				
 		}else{
 			//no splitting for this record - only one 'splitted' record, with its factor 1
 			record.setSplitRelativePart(1.0);
 			record.setSplinteredRecordNum(1);
 			// The original record is returned itself, not a clone, with its factor reset to 1.
 			splittedRecList.add(record);
 		}

 		//perform splitting for counters 
 		Iterator<AbstractCollectorRecord> newRecordsIter = splittedRecList.iterator();
 		while(newRecordsIter.hasNext()){
 			// Counters are scaled only after every splinter has its factor, so each clone is
 			// scaled once by its own part.
 			newRecordsIter.next().splitCounters();
 		}
 		
 		return splittedRecList;
	}
	
	/**
	 * dump statistics; does nothing by default.
	 */
	public void dumpStatistics() throws Exception{}
	
	
}
