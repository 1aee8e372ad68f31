package com.sydalia.ifweb.dataloader.summarystep;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.summarystep.OutputStep;

import java.util.Collection;

public class CorrelationOutputStep extends OutputStep{

	/** Value field to split input stream between web client & web server data.
	 * A record whose value equals "0" is not passed to the branch manager.
	 */
	public String fieldUUID;

	public StepStatus doStep(Record inputRec, Collection<Record> recordList) throws StepException
	{
		// A record whose UUID field is "0" skips the branch manager and is not counted, but still
		// goes on to the output list. A null field value throws here.
		if (!inputRec.getStringValue(fieldUUID).equals("0"))
		{
			branchManager.addRecord(inputRec);
			recordCounter++;
		}

		recordList.add(inputRec);
		return StepStatus.OK;
	}
}
