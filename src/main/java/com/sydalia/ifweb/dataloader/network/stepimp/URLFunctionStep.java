/*
 * Puts a type check in front of the inherited function step, so its function logic only runs on
 * records that are not network records.
 */
package com.sydalia.ifweb.dataloader.network.stepimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.stepsimp.FunctionStep;
import com.sydalia.ifweb.dataloader.network.NetworkRecord;

import java.util.Collection;

/**
 * Function step for URL records; network records are passed on unchanged.
 *
 */
public class URLFunctionStep extends FunctionStep {

	public StepStatus doStep(Record record, Collection<Record> recordCol) throws StepException {

		// NetworkRecord instances go into the output collection as they are and skip super.doStep;
		// every other record gets the parent's processing and the parent's status.
		if (record instanceof NetworkRecord) {
			recordCol.add(record);	
			return StepStatus.OK;
		}
		
		return super.doStep(record, recordCol);
	}
}
