/*
 * Lists the metrics of one instance, or of a whole technology, with each metric's enabled state.
 * userHasPermission picks which view right to check from the request's technology_id and
 * instance_id attributes. buildResponse runs the GetMetricsAvailability query from
 * in_alerts_settings.xml with those same two attributes and adds one JaxbAlertsMetricAvailability
 * row per result row. technology_id must be present in every case, because it is compared with
 * equals before anything else.
 */
package com.sydalia.alerts.settings.handlers.metrics.activities;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.infra.message.entities.JaxbAlertsMetricAvailability;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;
import java.util.List;

public class GetMetricsAvailabilityByInstanceIdHandler extends AlertsGUIRequestGetHandler {

	
	@Override
	public boolean userHasPermission() throws PssInternalException {

		boolean rc = false;
		
		String instanceId = getRequestElement().getAttributeValue("instance_id");
		String technologyId = getRequestElement().getAttributeValue("technology_id");
		
		// For "AM" the instance id is ignored and the view right on technology "IN" decides; e.g.
		// technology "AM" with instance "AL1" checks only "IN".
		if (technologyId.equals("AM")) {
			rc = AlertsSettingsPermissionsVerifier.userHasAdministrativeTechnologyViewPermission(getUserId(), "IN");
			
		} else {
		
			// "-99" selects the whole technology rather than a single instance
			if (instanceId.equals("-99")) {
				
				rc = AlertsSettingsPermissionsVerifier.userHasAdministrativeTechnologyViewPermission(getUserId(), technologyId);
				
			} else {
				
				// Any other instance id is checked against the instance-level view right instead
				// of the technology one.
				rc = AlertsSettingsPermissionsVerifier.userHasAdministrativeInstanceViewPermission(getUserId(), instanceId);
			}
			
			
		}
		
		return rc;
		
	}
	
	
	@Override
	public void buildResponse(JaxbRowset responseRowset) throws PssInternalException {
		
		JaxbAlertsMetricAvailability row = null;
		// Rows are appended to the caller's rowset list in query order; an empty result leaves the
		// list unchanged.
		List<JaxbRow> rows = responseRowset.getRow();
		
		String instanceId = getRequestElement().getAttributeValue("instance_id");
		String technologyId = getRequestElement().getAttributeValue("technology_id");
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("INSTANCE_ID", instanceId);
		parameters.put("TECHNOLOGY_ID", technologyId);
		
		I3DbQuery metricsQuery = new I3DbQuery("GetMetricsAvailability", "in_alerts_settings.xml", parameters);
			
		while(metricsQuery.skipToNextRow()) {
			
			row = new JaxbAlertsMetricAvailability();
			
			row.setGROUPID(metricsQuery.getCurrentRowColumnValue("GROUP_ID"));
			row.setGROUPNAME(metricsQuery.getCurrentRowColumnValue("GROUP_NAME"));
			row.setGROUPNAMESORT(metricsQuery.getCurrentRowColumnValue("GROUP_NAME_SORT"));
			row.setINDICATORID(metricsQuery.getCurrentRowColumnValue("INDICATOR_ID"));
			row.setINDICATORNAME(metricsQuery.getCurrentRowColumnValue("INDICATOR_NAME"));
			row.setINDICATORNAMESORT(metricsQuery.getCurrentRowColumnValue("INDICATOR_NAME_SORT"));
			
			// Only the exact value "Y" gives "true"; "N", "y" or any other value gives "false".
			if (metricsQuery.getCurrentRowColumnValue("IS_ENABLED").equals("Y")) {
				row.setISENABLED("true");
			} else {
				row.setISENABLED("false");
			}
			
			
			rows.add(row);
			
		}
	}
	
	
}
