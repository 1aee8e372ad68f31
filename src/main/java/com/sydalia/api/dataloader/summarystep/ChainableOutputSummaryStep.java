/*
 * Forwards the records that the multi-file branch manager has made available after commit, instead
 * of the incoming record. init rejects any other kind of branch manager, and both per-record
 * handling and maintenance records draw on the same getAvailableCommittedRecords helper.
 */
package com.sydalia.api.dataloader.summarystep;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.outputmanager.MultiFileBranchManager;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Collection;

public class ChainableOutputSummaryStep extends AbstractSummaryStep {

	@Override
	public void init(Conf conf) {
		super.init(conf);

		// Checked after super.init, which builds branchManager; the cast in
		// getAvailableCommittedRecords relies on this check.
		if (!(branchManager instanceof MultiFileBranchManager))
		{
			String errorCode = "9010152";
			Logger.severe(errorCode);
			throw new ConfigurationException(errorCode);
		}
	}

	@Override
	public void handleReturnedRecords(Record inputRecord, Collection<Record> returnedRecordsList) {

		returnedRecordsList.addAll(this.getAvailableCommittedRecords());
	}

	@Override
	public StepStatus handleMaintenanceRecord(Record record, Collection<Record> recordList) throws StepException {
		// Committed records are queued ahead of the maintenance record itself.
		recordList.addAll(this.getAvailableCommittedRecords());
		recordList.add(record);

		return StepStatus.OK;
	}

	private Collection<Record> getAvailableCommittedRecords() {
		return ((MultiFileBranchManager) branchManager).getAvailableCommittedRecords();
	}
}
