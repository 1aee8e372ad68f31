/*
 * Returns the configured actions of one type for a metric, one row per result of the
 * GetMetricActionsDetailsByType query. Each row holds the instance id, action type, alert status,
 * lasting period, parameters and text. userHasPermission chooses its check from technology_id,
 * environment_id and instance_id in the same order as the default mail and summary handlers.
 * buildResponse sends INDICATOR_ID, INSTANCE_ID and ACTION_TYPE to the query.
 */
package com.sydalia.alerts.settings.handlers.metrics.properties;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.infra.message.entities.JaxbGetMetricActionsDetails;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Hashtable;
import java.util.List;

public class GetMetricActionsDetailsHandler extends AlertsGUIRequestGetHandler {

	public GetMetricActionsDetailsHandler() {
	}

	@Override
	public boolean userHasPermission() throws PssInternalException {
		String instanceId = getRequestElement().getAttributeValue("instance_id");
		String technologyId = getRequestElement().getAttributeValue("technology_id");
		String environmentId = getRequestElement().getAttributeValue("environment_id");
		// "AM" is tested first and uses the technology check for "IN", and "SMT" uses the
		// environment check. Otherwise an instance_id of "-99" selects the technology-level check
		// and any other value selects the instance check.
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
		String metricId = getRequestElement().getAttributeValue("indicator_id");
		String instanceId = getRequestElement().getAttributeValue("instance_id");
		String actionType = getRequestElement().getAttributeValue("action_type");
		String technologyId = getRequestElement().getAttributeValue("technology_id");
		String environmentId = getRequestElement().getAttributeValue("environment_id");
		
		
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("INDICATOR_ID", metricId);

		// For "SMT" the environment id is sent in place of the instance id under the INSTANCE_ID
		// key. All other technologies, "AM" included, send instance_id.
		if (technologyId.equals("SMT")){
			parameters.put("INSTANCE_ID", environmentId);
		}
		else
			parameters.put("INSTANCE_ID", instanceId);
		
		
		parameters.put("ACTION_TYPE", actionType);
		
		query = new I3DbQuery("GetMetricActionsDetailsByType", "in_alerts_settings.xml", parameters);
		while (query.skipToNextRow()) {
			JaxbGetMetricActionsDetails row = new JaxbGetMetricActionsDetails();
			row.setINSTANCEID(query.getCurrentRowColumnValue("INSTANCE_ID"));
			row.setACTIONTYPE(query.getCurrentRowColumnValue("ACTION_TYPE"));
			row.setALERTSTATUS(query.getCurrentRowColumnValue("ALERT_STATUS"));
			// The LASTING_PERIOD column fills the LASTING field, since the names differ between
			// query and row.
			row.setLASTING(query.getCurrentRowColumnValue("LASTING_PERIOD"));
			row.setPARAMETERS(query.getCurrentRowColumnValue("PARAMETERS"));
			String text = query.getCurrentRowColumnValue("TEXT");
			// Every "&#146;" in the stored text becomes a plain apostrophe before the row is sent;
			// no other replacement is made.
			EnhancedString enhancedtext = new EnhancedString(text);
			text = enhancedtext.replaceAll("&#146;", "'");						
			row.setTEXT(text);
			rows.add(row);
		}
	}

}
