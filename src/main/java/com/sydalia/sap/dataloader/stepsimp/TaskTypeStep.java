/*
 * Sets each record's task type from a numeric task-type byte when that field is present, and
 * otherwise from the record's existing task-type string. It also sets a work type, which stays
 * program work unless a dialog, update or RFC branch replaces it. Only when the byte is present
 * does it then choose the transaction name from either the transaction-code field or the program
 * field, and set a T/F flag saying which one it used.
 */
package com.sydalia.sap.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.sap.dataloader.DataLoaderConstants;

import java.util.Collection;

public class TaskTypeStep extends AbstractStep
{
	public String fieldTaskTypeByte = null;
	public String fieldTaskType = null;
	public String fieldWorkType = null;
	public String fieldTranName = null;
	public String fieldPgmTranName = null;
	public String fieldTcodeTranName = null;
	public String fieldIsTcodeName = null;
	public String emptyValue = null;
	public static String TCODE_TRUE_VALUE = "T";
	public static String TCODE_FALSE_VALUE = "F";

	public StepStatus doStep(Record record, Collection<Record> recordList) throws StepException
	{
		// -9999 stands for "byte field absent", so each branch below falls back to comparing the
		// existing task-type string.
		long taskTypeByte = -9999;
		String taskType;
		long workType = DataLoaderConstants.PROGRAM_W;

		Logger.trace(Logger.FINEST, "TaskTypeStep::doStep before");

		if (record.containsField(fieldTaskTypeByte))
			taskTypeByte = record.getLongValue(fieldTaskTypeByte);
		// When the byte is absent, this field must hold a value, because every branch calls equals
		// on it.
		taskType = record.getStringValue(fieldTaskType);

		// Example: a byte of 1, or an absent byte with the string already set to dialog, gives
		// dialog task type and dialog work type.
		if	(((taskTypeByte == 1) ||
			  (taskTypeByte == -9999 && taskType.equals(DataLoaderConstants.DIALOG_T)))) 
		{
			taskType = DataLoaderConstants.DIALOG_T;
			workType = DataLoaderConstants.DIALOG_W;
		} 
		else if ((taskTypeByte == 2) ||
				 (taskTypeByte == -9999 && taskType.equals(DataLoaderConstants.UPDATE_T)))
		{
			taskType = DataLoaderConstants.UPDATE_T;
			workType = DataLoaderConstants.UPDATE_W;
		} 
		else if ((taskTypeByte == 3) ||
				 (taskTypeByte == -9999 && taskType.equals(DataLoaderConstants.SPOOL_T)))
		{
			// Spool and batch change only the task type, so their work type stays program work.
			taskType = DataLoaderConstants.SPOOL_T;
		} 
		else if ((taskTypeByte == 4) ||
				 (taskTypeByte == -9999 && taskType.equals(DataLoaderConstants.BATCH_T)))
		{
			taskType = DataLoaderConstants.BATCH_T;
		} 
		else if ((taskTypeByte == 8) ||
				 (taskTypeByte == -9999 && taskType.equals(DataLoaderConstants.UPDATE_T)))
		{
			taskType = DataLoaderConstants.UPDATE_T;
			workType = DataLoaderConstants.UPDATE_W;
		} 
		else if ((taskTypeByte >= 253 && taskTypeByte <= 255) ||
				 (taskTypeByte >= -3 && taskTypeByte <= -1) ||
			     (taskTypeByte == -9999 && taskType.equals(DataLoaderConstants.RFC_T)))
		{
			taskType = DataLoaderConstants.RFC_T;
			workType = DataLoaderConstants.RFC_W;
		} 
		else
			taskType = DataLoaderConstants.OTHER_T;

		record.setStringValue(fieldTaskType, taskType);
		record.setLongValue(fieldWorkType, workType);

		if (taskTypeByte != -9999)
		{
			// Only dialog, update and RFC work can take the transaction-code name, and only when
			// it differs, ignoring case, from emptyValue. Spool, batch and other always take the
			// program name.
			if ((workType != DataLoaderConstants.PROGRAM_W) && (!record.getStringValue(fieldTcodeTranName).equalsIgnoreCase(emptyValue)))
			{
				record.setStringValue(fieldTranName,record.getStringValue(fieldTcodeTranName));
				record.setStringValue(fieldIsTcodeName,TCODE_TRUE_VALUE);
			}
			else
			{
				record.setStringValue(fieldTranName,record.getStringValue(fieldPgmTranName));
				record.setStringValue(fieldIsTcodeName,TCODE_FALSE_VALUE);
			}
		}

		recordList.add(record);

		Logger.trace(Logger.FINEST, "TaskTypeStep::doStep after");

		return StepStatus.OK;
	}
}
