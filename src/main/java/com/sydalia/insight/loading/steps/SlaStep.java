/*
 * Adds up a record's "app_time" fields and rates them with SlaManager against the record's "sla"
 * definition. It then writes the red, yellow and green counts into the fields named RED, YELLOW
 * and GREEN.
 */
package com.sydalia.insight.loading.steps;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.loading.fwr2.InputRecordData;
import com.sydalia.insight.loading.fwr2.RecordFieldData;
import com.sydalia.insight.loading.fwr2.SlaManager;
import com.sydalia.insight.loading.fwr2.SlaResponse;

import java.util.Iterator;

public class SlaStep extends BaseRecordStep
{
	public void processOneRecord(InputRecordData record) throws InsightException
	{
		float totalTime = 0;
		String definition = null;
		float request = 0;
		
		RecordFieldData greenSlaField = null;
		
		// Calculate SLA fields
		
		// Getting SLA name
		definition = record.getFieldDataByClassification("sla").getFieldValue();

		// Getting REQUESTS value
		request = Float.parseFloat(record.getFieldDataByClassification("execution").getFieldValue());

		// Getting total TIME value, iterating thru APP_TIME fields
		Iterator appTimeIt = record.getAllFieldDataByClassification("app_time").iterator();
		while (appTimeIt.hasNext())
		{
			RecordFieldData appTimeField = (RecordFieldData)appTimeIt.next();
			// For example, app_time values 1.2 and 0.8 give a totalTime of 2.0.
			totalTime += Float.parseFloat(appTimeField.getFieldValue());
		}

		// call SLA computation functionality here
		SlaResponse slaResponse;
		// A record with no SLA name gets all-zero counts.
		if (definition != null)
		{
			slaResponse = SlaManager.getInstance().getSla(record.getActualSavvy(), definition, totalTime, request);
		}
		else
		{
			slaResponse = new SlaResponse(0, 0, 0, 0, 0);
		}

		//set RED;
		RecordFieldData redSlaField = record.getFieldDataByName("RED");
		// String.valueOf on a float writes a value such as "5.0".
		redSlaField.setFieldValue(String.valueOf(slaResponse.red));
				
		//set YELLOW
		RecordFieldData yellowSlaField = record.getFieldDataByName("YELLOW");
		yellowSlaField.setFieldValue(String.valueOf(slaResponse.yellow));

		// set GREEN
		greenSlaField = record.getFieldDataByName("GREEN");
		greenSlaField.setFieldValue(String.valueOf(slaResponse.green));
	}
}
