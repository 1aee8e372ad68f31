/*
 * Copies a record's call time into its duration field as a long and passes the record on.
 */
package com.sydalia.sap.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Collection;

/**
 * Calculates the duration of a RFC request
 *
 */
public class CalcRFCDurationStep extends AbstractStep {
	public String CallTimeField = null;
	public String DurationField = null;

	@Override
	public StepStatus doStep(Record record, Collection<Record> recordList)
			throws StepException {
		Logger.trace(Logger.FINEST,"CalcRFCDuration::doStep before");
		// The cast to long truncates toward zero, so 12.9 becomes 12 and -1.5 becomes -1.
		record.setLongValue(DurationField,(long)record.getDoubleValue(CallTimeField));
		recordList.add(record);
		Logger.trace(Logger.FINEST,"CalcRFCDuration::doStep after");
		return StepStatus.OK;
	}

}
