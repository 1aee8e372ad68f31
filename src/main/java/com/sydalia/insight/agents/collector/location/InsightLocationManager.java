/*
 * Fills a record's location field from its client IP address, using the location lookup inherited
 * from LocationManager. The constructor gives the base class the backup path, the predefined
 * queries file and the IS-locations set.
 */
package com.sydalia.insight.agents.collector.location;

import com.sydalia.end2end.ConfigurationManager.location.LocationManager;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.agents.collector.Constants;
import com.sydalia.insight.agents.collector.record.InsightCollectorRecord;
import com.sydalia.insight.agents.collector.record.RecordFieldData;
import com.sydalia.insight.commonutils.InsightException;

import java.text.ParseException;

public class InsightLocationManager extends LocationManager {

	public InsightLocationManager(AppLogger logger) throws Exception {
		super(Constants.RegistryAndDBConfigurations.LOCATION_MANAGER_BACKUP_PATH, "ps_is_predefined_queries.xml", "IS-locations",
				logger);

	}

	public void processOneRecord(InsightCollectorRecord record) throws InsightException {

		RecordFieldData clientIpField = record.getIpField();
		RecordFieldData locationField = record.getLocationField();

		// A record with no IP field, no IP value or no location field is left unchanged.
		if (clientIpField != null && clientIpField.getFieldValue() != null && locationField != null) {
			try {
				locationField.setFieldValue(getIntLocationId(clientIpField.getFieldValueAsString()),
						1, true);
			} catch (ParseException e) {
				// Lookup errors are printed and swallowed, so the location field keeps its earlier
				// value and the caller goes on to the next record.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
