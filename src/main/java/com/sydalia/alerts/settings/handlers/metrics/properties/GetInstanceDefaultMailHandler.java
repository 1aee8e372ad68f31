/*
 * Returns the default mail rows for one instance or environment, each with its DEFAULT_MAIL and
 * ORDER_F values. userHasPermission picks the check from the request: technology "AM" uses the
 * technology check for "IN", and "SMT" uses the environment check. Otherwise an instance_id of
 * "-99" uses the technology check for the given technology, and any other value uses the instance
 * check. buildResponse passes the chosen id to the GetInstanceDefaultMail query under INSTANCE_ID
 * and adds one row per result.
 */
package com.sydalia.alerts.settings.handlers.metrics.properties;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.infra.message.entities.JaxbGetInstanceDefaultMail;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;
import java.util.List;

public class GetInstanceDefaultMailHandler extends AlertsGUIRequestGetHandler {

	public GetInstanceDefaultMailHandler() {
	}

	@Override
	public boolean userHasPermission() throws PssInternalException {
		String instanceId = getRequestElement().getAttributeValue("instance_id");
		String technologyId = getRequestElement().getAttributeValue("technology_id");
		String environmentId = getRequestElement().getAttributeValue("environment_id");
		// Order matters: "AM" is tested before "SMT" and before the instance id, so an AM request
		// never reaches the instance check, whatever instance_id holds.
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
				
		List<JaxbRow> rows = responseRowset.getRow();
		
		I3DbQuery query;
		
		//get parameters
		String instanceId = getRequestElement().getAttributeValue("instance_id");
		String technologyId = getRequestElement().getAttributeValue("technology_id");
		String environmentId = getRequestElement().getAttributeValue("environment_id");
		
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		// For "SMT" the environment id is sent under the INSTANCE_ID key. Every other technology,
		// "AM" included, sends instance_id, so the query always sees a single id field.
		if (technologyId.equals("SMT")){
			parameters.put("INSTANCE_ID", environmentId);
		}
		else
			parameters.put("INSTANCE_ID", instanceId);
		
		query = new I3DbQuery("GetInstanceDefaultMail", "in_alerts_settings.xml", parameters);
		while (query.skipToNextRow()) {
			JaxbGetInstanceDefaultMail row = new JaxbGetInstanceDefaultMail();
			row.setDEFAULTMAIL(query.getCurrentRowColumnValue("DEFAULT_MAIL"));
			row.setORDERF(query.getCurrentRowColumnValue("ORDER_F"));
			rows.add(row);
		}
	}

}
