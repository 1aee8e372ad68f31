package com.sydalia.oracle.shared.tuner;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * RecordSetComparer class compares two {@link RecordSet}.
 */
public class RecordSetComparer
{

	private RecordSet baseline;
	private RecordSet current;
	private RecordComparer comparer;
	private boolean handleSame = true;
	private boolean handleNew = false;
	private boolean handleOld = false;

	public RecordSetComparer(RecordSet baseline, RecordSet current,	RecordComparer comp)
	{
		this.baseline = baseline;
		this.current = current;
		this.comparer = comp;
	}


	/**
	 * 
	 * compare current and baseline recordSets
	 *  
	 * @return a diff record set
	 */
	public RecordSet compare()
	{	
		// Records from all actions go into one set keyed by record, so a later result equal to an
		// earlier one replaces it.
		RecordSet retRs = new RecordSet();
		//will hold a set of records that appears in the baseline but not in the current RS
		ArrayList unhandledBaseLineRecords = new ArrayList();
		// The baseline is copied only when old records are needed; each match is then taken off
		// the list, so what remains at the end was never matched.
		if (handleOld)
		{
			//insert all baseLineRS as unhandledBaseLineRS, remove
			//as we handle records in the current
			unhandledBaseLineRecords.addAll(baseline.values());
		}
		
		//iterate over current RecordSet
		Iterator currRecordSetIt = current.iterator();
		while (currRecordSetIt.hasNext())
		{
			Record currRecord = (Record) currRecordSetIt.next();
			// Lookup is by record equality, so records match between the two sets when they are
			// equal, not when they are the same object.
			Record baseRecord = (Record) baseline.get(currRecord);

			if (baseRecord != null)
			{
				//record in both set, run same action
				if (handleSame)
				{
					RecordSet result = comparer.sameAction(baseRecord, currRecord);
					// A null result from an action adds nothing.
					if (result != null)
						retRs.putAll(result);
				}
				
				if (handleOld)
				{
					//remove from unhandledBaselineRS
					unhandledBaseLineRecords.remove(baseRecord);
				}
			}
			else
			{
				//record in current only => new record
				if (handleNew)
				{
					RecordSet result = comparer.newAction(currRecord);
					if (result != null)
						retRs.putAll(result);
				}
				
			}
		}
		
		if (handleOld)
		{
			//run oldAction on each record left in unhandledBaseLineRecords
			Iterator it = unhandledBaseLineRecords.iterator();
			while (it.hasNext())
			{
				RecordSet result = comparer.oldAction((Record)it.next());
				if (result != null)
					retRs.putAll(result);
			}
			
			
		}
				
		return retRs;
	}

	public void setHandleNew(boolean handleNew) {
		this.handleNew = handleNew;
	}


	public void setHandleOld(boolean handleOld) {
		this.handleOld = handleOld;
	}


	public void setHandleSame(boolean handleSame) {
		this.handleSame = handleSame;
	}


	public void setBaseline(RecordSet baseline) {
		this.baseline = baseline;
	}


	public void setComparer(RecordComparer comparer) {
		this.comparer = comparer;
	}


	public void setCurrent(RecordSet current) {
		this.current = current;
	}

}
