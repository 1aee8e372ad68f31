package com.sydalia.api.dataloader.summarystep;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import lombok.SneakyThrows;

import java.util.Collection;

/**
 * Base for summary steps. Each input record is turned into a fresh output record by the configured
 * record processor, and subclasses choose what gets passed downstream.
 */
public abstract class AbstractSummaryStep extends OutputStep {

	protected RecordProcessor recordProcessor;

	@Override
	public void init(Conf conf) {
		super.init(conf);

		recordProcessor = (RecordProcessor) InstanceFactory.newInstance(conf.getConf("record-processor"));
	}

	@Override
	public String getDebugData() {
		String strTmp = super.getDebugData();

		String strBranchData = null;
		if (branchManager != null)
			strBranchData = "Branch manager records count in DefaultSummaryStep is " + branchManager.getRecordCount();

		// The two parts are joined only when both exist. Otherwise whichever part is non-null is
		// returned, or null if both are.
		if (strTmp != null && strBranchData != null)
			return strTmp + " ~\t" + strBranchData;
		else
			if (strBranchData != null)
				return strBranchData;
			else
				return strTmp;
	}

	@Override
	@SneakyThrows
	public StepStatus doStep(Record inputRec, Collection<Record> recordList) throws StepException {
		// A clone of the default record is the starting output record, so values written by the
		// processor never leak into the shared template.
		Record newRecord = (Record) defaultRecord.clone();

		recordProcessor.process(inputRec, newRecord);

		// The step adds to the branch manager directly and counts the record itself. Calling
		// super.doStep as well would add and count the input record a second time.
		branchManager.addRecord(inputRec, newRecord);
		recordCounter++;

		// do not call super.doStep since we have already written the record to the branch manager
		handleReturnedRecords(inputRec, recordList);
		return StepStatus.OK;
	}

	/**
	 * Handles the records after the record has been written to the branch manager
	 * and the counter has been incremented
	 *
	 * @param inputRecord the incoming record
	 * @param returnedRecordsList the collection of records to pass on
	 */
	public abstract void handleReturnedRecords(Record inputRecord, Collection<Record> returnedRecordsList);
}
