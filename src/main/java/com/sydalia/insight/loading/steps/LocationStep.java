/*
 * Replaces the record's location field with the location id looked up from its client IP.
 */
package com.sydalia.insight.loading.steps;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.loading.fwr2.InputRecordData;
import com.sydalia.insight.loading.fwr2.LocationManager;
import com.sydalia.insight.loading.fwr2.RecordFieldData;

public class LocationStep extends BaseRecordStep
{
	public void processOneRecord(InputRecordData record) throws InsightException
	{
		RecordFieldData clientIpField;
		RecordFieldData locationField;

		clientIpField = record.getClientIp();
		locationField = record.getLocation();

		// Skips the record when there is no client IP value or no location field.
		if (clientIpField == null || clientIpField.getFieldValue() == null || locationField == null)
		{
			return;
		}

		locationField.setFieldValue(LocationManager.getInstance().getLocationId(clientIpField.getFieldValue()));
	}
}
