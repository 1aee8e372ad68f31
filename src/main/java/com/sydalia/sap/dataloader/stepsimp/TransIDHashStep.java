/*
 * Stores the String hash code of a record's transaction ID as a long in a second field and passes
 * the record on.
 */
package com.sydalia.sap.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Collection;

public class TransIDHashStep 
	extends AbstractStep
{
	public String fieldTransID = null;
	public String fieldHashedTransID = null;


public StepStatus doStep(Record record, Collection<Record> recordList) throws StepException
{
	Logger.trace(Logger.FINEST,"TransIDHashStep::doStep before");

	String transid = record.getStringValue(fieldTransID);
	// hashCode gives a 32-bit int that is widened to long, so it may be negative and two IDs may
	// share a value. A null ID throws.
	record.setLongValue(fieldHashedTransID, transid.hashCode());

	recordList.add(record);

	Logger.trace(Logger.FINEST,"TransIDHashStep::doStep after");
	return StepStatus.OK;
}

}
