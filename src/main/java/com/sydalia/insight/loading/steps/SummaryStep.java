/*
 * Passes each record to the loading manager wrapper for summary processing.
 */
package com.sydalia.insight.loading.steps;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.loading.fwr2.InputRecordData;

public class SummaryStep extends BaseRecordStep
{
	public void processOneRecord(InputRecordData record) throws InsightException
	{
		// Move to summary processing
		context.loadingManagerWrapper.addRecord(record);
	}
}
