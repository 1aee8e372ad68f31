/*
 * Gives the record's "execution"-classified field a default when it has no value.
 */
package com.sydalia.insight.loading.steps;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.loading.fwr2.InputRecordData;
import com.sydalia.insight.loading.fwr2.RecordFieldData;

/**
 * Sets EXECUTION to 1 if there is no value specified.
 */
public class FillMissingFields extends BaseRecordStep
{
	public void processOneRecord(InputRecordData record) throws InsightException
	{
		RecordFieldData executions;
		executions = record.getFieldDataByClassification("execution");

		// Only null counts as missing; an empty string is kept as is.
		if (executions.getFieldValue() == null)
		{
			// Default value == 1
			executions.setFieldValue("1");
		}
	}
}
