/*
 * Returns a single row holding the server and instance parts of one metric's exclude list for the
 * given instance. The EXCLUDE_LIST column from the first row of GetMetricExcludeList is split by
 * Utils.getExcludeListsFromExcludeString, and entries 1 and 2 of the result fill the row. Access
 * uses the administrative technology view check for "IN".
 */
package com.sydalia.alerts.settings.handlers.metrics.properties;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.infra.message.entities.JaxbGetMetricAgentsServerInstanceExcludeListTab;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;
import java.util.List;

public class GetAgentsMetricThresholdsTabServerInstanceExcludeHandler extends AlertsGUIRequestGetHandler {

	public GetAgentsMetricThresholdsTabServerInstanceExcludeHandler() {
	}

	@Override
	public boolean userHasPermission() throws PssInternalException {
		return AlertsSettingsPermissionsVerifier.userHasAdministrativeTechnologyViewPermission(getUserId(), "IN");
	}
	
	@Override
	public void buildResponse(JaxbRowset responseRowset) throws PssInternalException {
		
		// Exactly one row is built and added, whatever the query returns.
		JaxbGetMetricAgentsServerInstanceExcludeListTab row = new JaxbGetMetricAgentsServerInstanceExcludeListTab();;

		List<JaxbRow> rows = responseRowset.getRow();
				
		String metricId = getRequestElement().getAttributeValue("indicator_id");
		String instanceId = getRequestElement().getAttributeValue("instance_id");
		
		//Get exclude list
		Hashtable<String, String> parameters = new Hashtable<String, String>();		
		parameters.put("INDICATOR_ID", metricId);
		parameters.put("INSTANCE_ID", instanceId);
		I3DbQuery FocalsExcludeListQuery = new I3DbQuery("GetMetricExcludeList", "in_alerts_settings.xml", parameters);
		FocalsExcludeListQuery.skipToNextRow();
		String excludeList = FocalsExcludeListQuery.getCurrentRowColumnValue("EXCLUDE_LIST");
		//Get server and instance exclude lists
		List<String> excludeLists = Utils.getExcludeListsFromExcludeString(excludeList);
		// The split list must hold at least three entries, or List.get throws
		// IndexOutOfBoundsException; entry 0 is not used here.
		row.setSERVEREXCLUDELIST(excludeLists.get(1));
		row.setINSTANCEEXCLUDELIST(excludeLists.get(2));
		rows.add(row);
	}

}
