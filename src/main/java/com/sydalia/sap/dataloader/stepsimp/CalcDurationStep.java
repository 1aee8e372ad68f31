/*
 * Sets a record's duration field to the larger of two figures: the gap between its end and start
 * time fields, and the sum of five time components scaled by 1000.
 */
package com.sydalia.sap.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Collection;

/**
 * Calculates the duration of a request as the maximum between the 
 * StartTime,EndTime time spread and the ressponse time.
 * 
 *
 */

public class CalcDurationStep extends AbstractStep {
	public String StartTimeField;
	public String EndTimeField;
	public String DurationField;
	public String QTimeField;
	public String ApplicationServerTimeField;
	public String DBReqTimeField;
	public String GuiTimeField;
	public String GuiNetTimeField;

	@Override
	public StepStatus doStep(Record record, Collection<Record> recordList)
			throws StepException {
		Logger.trace(Logger.FINEST,"CalcDuration::doStep before");
		long timeDiff = record.getLongValue(EndTimeField) - record.getLongValue(StartTimeField); 
		
		// The five components are added as doubles, multiplied by 1000, then cast to long, which
		// drops the fraction; for example 0.2+0.5+0.1+0+0.0005 gives about 800.5, stored as 800.
		long respTime = (long)((record.getDoubleValue(QTimeField)+ 
								record.getDoubleValue(ApplicationServerTimeField)+
								record.getDoubleValue(DBReqTimeField) + 
								record.getDoubleValue(GuiTimeField) +
								record.getDoubleValue(GuiNetTimeField)
								) * 1000.0);
		
		// Example: with an end-minus-start gap of 750 and a component total of 800, the duration
		// becomes 800.
		record.setLongValue(DurationField,Math.max(timeDiff, respTime));
		recordList.add(record);
		Logger.trace(Logger.FINEST,"CalcDuration::doStep after");
		return StepStatus.OK;
	}
}
