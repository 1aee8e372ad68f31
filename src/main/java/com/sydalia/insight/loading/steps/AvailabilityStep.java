/*
 * Writes a record's status to the availability status table, keyed by the instance id and the
 * process name.
 */
package com.sydalia.insight.loading.steps;

import com.sydalia.insight.availability.StatusTable;
import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.TimeUtils;
import com.sydalia.insight.loading.fwr2.InputRecordData;
import com.sydalia.insight.loading.fwr2.RecordFieldData;
import com.sydalia.insight.shared.InsightWarningException;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.xml.XMLAnswerException;

public class AvailabilityStep extends BaseRecordStep
{
	public void processOneRecord(InputRecordData record) throws InsightException
	{
		RecordFieldData statusField;
		RecordFieldData dateField;
		RecordFieldData processNameField;
		RecordFieldData IIDField;

		statusField = record.getFieldDataByName("S");
		dateField = record.getFieldDataByName("D");
		processNameField = record.getFieldDataByName("N");
		IIDField = record.getFieldDataByName("IID");

		// Records with no status or no date are skipped without an error.
		if (statusField == null || dateField == null)
		{
			return;
		}

		// Moves the timestamp 899000 ms (14 min 59 s) past the record's date before formatting it.
		String sTimestamp = TimeUtils.getDateString(TimeUtils.getLongTime(dateField.getFieldValue()) + 900000 - 1000);
		try
		{
			// A record with no process name is stored under "N/A".
			if (processNameField != null)
			{
				new StatusTable().updateEntry(IIDField.getFieldValue(), statusField.getFieldValue(), sTimestamp, processNameField.getFieldValue());
			}
			else
			{
				new StatusTable().updateEntry(IIDField.getFieldValue(), statusField.getFieldValue(), sTimestamp, "N/A");
			}
		}
		catch (XMLAnswerException xae)
		{
			throw new InsightWarningException(new PsiLogMsg("3010257", IIDField.getFieldValue(),((processNameField != null) ? (processNameField.getFieldValue()) : ("N/A"))), xae);
		}
		catch (RetrieverException re)
		{
			throw new InsightWarningException(new PsiLogMsg("3010257", IIDField.getFieldValue(),((processNameField != null) ? (processNameField.getFieldValue()) : ("N/A"))), re);
		}
		catch (Exception e)
		{
			throw new InsightException(new PsiLogMsg("3010257", IIDField.getFieldValue(),((processNameField != null) ? (processNameField.getFieldValue()) : ("N/A"))), e);
		}
	}
	
}
