/*
 * Builds normalization records keyed by long values, copying the incoming record's normalized
 * value and pointer into the new record.
 */
package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.stepsimp.BasicNormalizationStep;

/**
 * Normalizes a long key to a long pointer
 */
public class BasicLongNormalizationStep extends BasicNormalizationStep {

	/**
	 * Fills and returns the same newRecord it receives; baseRecord is only read.
	 */
	protected Record fillRecord(Record newRecord, Record baseRecord) throws StepException {
		newRecord.setLongValue(dbFindByField, baseRecord.getLongValue(fieldNormalized));
		newRecord.setLongValue(dbPointerField, baseRecord.getLongValue(fieldPointer));
		return newRecord;	
	}
}
