/*
 * Runs processOneRecord on each record in turn and returns the same list, so the record count
 * never changes.
 */
package com.sydalia.insight.loading.steps;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.loading.fwr2.InputRecordData;

import java.util.Iterator;
import java.util.List;

public abstract class BaseRecordStep extends BaseStep
{
	public List doStep(List records) throws InsightException
	{
		Iterator recIt;
		InputRecordData currentRecord;
		
		recIt = records.iterator();
		
		while (recIt.hasNext())
		{
			currentRecord = (InputRecordData)recIt.next();
			processOneRecord(currentRecord);
		}

		return records;
	}

	/**
	 * Does nothing by default; record steps override it.
	 */
	protected void processOneRecord(InputRecordData record) throws InsightException
	{
	}
}
