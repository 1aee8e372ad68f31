/*
 * Returns a single summary row for one metric, holding the MSGBOX, MAIL, PROGRAM, SNMP, MOM and
 * SCOM columns of the GetMetricActionsSummary query. userHasPermission follows the same branch
 * order as the details and default mail handlers: "AM" first, then "SMT" with the environment
 * check, then instance_id "-99" with the technology check, else the instance check. buildResponse
 * sends INDICATOR_ID, plus an INSTANCE_ID that holds environment_id for "SMT" and instance_id
 * otherwise.
 */
package com.sydalia.alerts.settings.handlers.metrics.properties;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.infra.message.entities.JaxbGetMetricActionsSummary;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;
import java.util.List;

public class GetMetricActionsSummaryHandler extends AlertsGUIRequestGetHandler {

	public GetMetricActionsSummaryHandler() {
	}

	@Override
	public boolean userHasPermission() throws PssInternalException {
		String instanceId = getRequestElement().getAttributeValue("instance_id");
		String technologyId = getRequestElement().getAttributeValue("technology_id");
		String environmentId = getRequestElement().getAttributeValue("environment_id");
		if(technologyId.equals("AM")){
			return AlertsSettingsPermissionsVerifier.userHasAdministrativeTechnologyViewPermission(getUserId(), "IN");
		}
		else{
			if (technologyId.equals("SMT")){
				return AlertsSettingsPermissionsVerifier.userHasAdministrativeEnvironmentViewPermission(getUserId(), environmentId);
			}
			else
				if (instanceId.equals("-99")){
					return AlertsSettingsPermissionsVerifier.userHasAdministrativeTechnologyViewPermission(getUserId(), technologyId);
				}
				else{
					return AlertsSettingsPermissionsVerifier.userHasAdministrativeInstanceViewPermission(getUserId(), instanceId);
				}	
		}		
	}
	
	@Override
	public void buildResponse(JaxbRowset responseRowset) throws PssInternalException {
				
		// The row is created before the query runs, and only this one row is ever added to the
		// response.
		JaxbGetMetricActionsSummary row = new JaxbGetMetricActionsSummary();
		List<JaxbRow> rows = responseRowset.getRow();
		
		I3DbQuery query;
		
		//get parameters
		String metricId = getRequestElement().getAttributeValue("indicator_id");
		String instanceId = getRequestElement().getAttributeValue("instance_id");
		String technologyId = getRequestElement().getAttributeValue("technology_id");
		String environmentId = getRequestElement().getAttributeValue("environment_id");

		
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("INDICATOR_ID", metricId);

		// The id is chosen the same way as in the details and default mail handlers, so for a
		// given request all three queries receive matching keys.
		if (technologyId.equals("SMT")){
			parameters.put("INSTANCE_ID", environmentId);
		}
		else
			parameters.put("INSTANCE_ID", instanceId);
		
		query = new I3DbQuery("GetMetricActionsSummary", "in_alerts_settings.xml", parameters);
		// Only the first result row is read, and any further rows are ignored. Each column is
		// copied as returned, with no conversion.
		query.skipToNextRow();
		row.setMSGBOX(query.getCurrentRowColumnValue("MSGBOX"));
		row.setMAIL(query.getCurrentRowColumnValue("MAIL"));
		row.setPROGRAM(query.getCurrentRowColumnValue("PROGRAM"));
		row.setSNMP(query.getCurrentRowColumnValue("SNMP"));
		row.setMOM(query.getCurrentRowColumnValue("MOM"));
		row.setSCOM(query.getCurrentRowColumnValue("SCOM"));
		rows.add(row);
		
	}

}
