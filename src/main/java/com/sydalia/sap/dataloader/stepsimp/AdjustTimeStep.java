package com.sydalia.sap.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Collection;

/**
 * Adjust time fields to the correct time. 
 */
public class AdjustTimeStep extends AbstractStep {
	
	public String FieldTimeStamp = null; // time stamp field to adjust
	public String FieldStartTimeStamp = null; // Start time stamp field to adjust
	public String FieldEndTimeStamp = null; //End time stamp field to adjust

	/**
	 * do adjust time for all the needed fields.
	 */
	public StepStatus doStep(Record record, Collection<Record> recordList)
			throws StepException {
		Logger.trace(Logger.FINEST,"AdjustTimeStep::doStep before");
		// The fields are adjusted in order and the first failure returns at once, so a later field
		// stays in seconds and the record is not added to the list.
		StepStatus Stat = adjustTime(record,FieldTimeStamp);
		if(Stat!= StepStatus.OK)
			return Stat;
		Stat = adjustTime(record,FieldStartTimeStamp);
		if(Stat!= StepStatus.OK)
			return Stat;
		Stat = adjustTime(record,FieldEndTimeStamp);
		if(Stat!= StepStatus.OK)
			return Stat;
		recordList.add(record); //adding the record to the record list
		Logger.trace(Logger.FINEST,"AdjustTimeStep::doStep after");
		return StepStatus.OK;
	}

	/**
	 * Adjust time in seconds to Java time in miliseconds.
	 */
	private StepStatus adjustTime(Record record, String FieldName) throws StepException{
		
		// A missing field is skipped and counts as success, so a record may carry any subset of
		// the three timestamp fields.
		if(record.containsField(FieldName))
		{
			// Seconds become milliseconds, e.g. 1700000000 becomes 1700000000000; the multiply is
			// done in long arithmetic.
			long miliseconds = 1000*record.getLongValue(FieldName);
			
			// A zero source value gives zero milliseconds and fails the step before the field is
			// written, so the record is left unchanged.
			if(miliseconds==0) //a zero time is rejected
				return new StepStatus("Fail");
			record.setLongValue(FieldName,miliseconds);
		}
		return StepStatus.OK;
	}
}
