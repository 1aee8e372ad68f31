/*
 * Builds an application server name from a record's host, SID and system number fields and stores
 * it in upper case in another field of the same record, then passes the record on with an OK
 * status.
 */
package com.sydalia.sap.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;

import java.util.Collection;

public class AppsvrNameStep extends AbstractStep {
	public String hostFieldName;
	public String sidFieldName;
	public String sysnoFieldName;
	public String appsvrFieldName;
	
	/**
	 * Creates a name of the form "HostName_SID_Number" and converts the
	 * whole name to CAPITALS.
	 */
	public StepStatus doStep(Record record,Collection<Record> recordList) throws StepException {
		String host = record.getStringValue(hostFieldName);
		String sid = record.getStringValue(sidFieldName);
		// Numbers below ten get a leading zero, so system number 5 becomes "05" and 12 stays "12";
		// a negative value such as -5 already has two characters and is not padded.
		String sysno = String.valueOf(record.getLongValue(sysnoFieldName));
		if (sysno.length() == 1)
			sysno = '0' + sysno;
		String appsvrName = host + '_' + sid + '_' + sysno;
		record.setStringValue(appsvrFieldName,appsvrName.toUpperCase());
		recordList.add(record);
		return StepStatus.OK;
	}
}
