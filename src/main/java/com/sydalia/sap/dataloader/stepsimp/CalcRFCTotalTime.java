/*
 * Rewrites the time fields of an RFC record: the original call time becomes the total time, and
 * the call time is reduced by the execution time. A tcode equal to the blank marker is then
 * replaced with the record's OrigPgm value.
 */
package com.sydalia.sap.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.sap.dataloader.DataLoaderConstants;

import java.util.Collection;

/**
 * Calculates the Total Time for a RFC request. move the blank result of
 * the tcode field to its default OrigPgm value.
 *
 */
public class CalcRFCTotalTime extends AbstractStep {
	public String CallTimeField = null;
	public String TotalTimeField = null;
	public String ExeTimeField = null;
	public String TcodeField = null;
	public String OrigPgmField = null ;
	
	@Override
	public StepStatus doStep(Record record, Collection<Record> recordList)
			throws StepException {
		Logger.trace(Logger.FINEST,"CalcRFCTotalTime::doStep before");
		// The total must be read and saved before CallTimeField is overwritten. For example, a
		// call time of 5.0 and an execution time of 3.5 give a total of 5.0 and a new call time of
		// 1.5.
		double totalTime = record.getDoubleValue(CallTimeField);
		record.setDoubleValue(TotalTimeField, totalTime);
		double callTime = totalTime-record.getDoubleValue(ExeTimeField);
		record.setDoubleValue(CallTimeField, callTime);
		String TCodeName = record.getStringValue(TcodeField);
		// The check ignores case. A tcode that matches the blank marker takes the OrigPgm field's
		// value, and any other tcode is left unchanged.
		if(TCodeName.equalsIgnoreCase(DataLoaderConstants.BLANK)){
			String OrigPgmName = record.getStringValue(OrigPgmField);
			record.setStringValue(TcodeField,OrigPgmName);
		}
		recordList.add(record);
		Logger.trace(Logger.FINEST,"CalcTransacionStatsFields::doStep after");
		return StepStatus.OK;
	}

}
