/*
 * Summary step whose per-record hook forwards the incoming record after the inherited doStep has
 * stored its processed copy.
 */
package com.sydalia.api.dataloader.summarystep;

import com.sydalia.api.dataloader.infra.record.Record;

import java.util.Collection;

public class DefaultSummaryStep extends AbstractSummaryStep {

	@Override
	public void handleReturnedRecords(Record inputRecord, Collection<Record> returnedRecordsList) {
		// pass the incoming record on unchanged
		returnedRecordsList.add(inputRecord);
	}
}
