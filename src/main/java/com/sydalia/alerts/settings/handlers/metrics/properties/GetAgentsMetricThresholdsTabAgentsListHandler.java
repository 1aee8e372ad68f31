/*
 * Answers a view request with one row per agent returned by the GetAgents query. Each row copies
 * the product and installation codes, their display strings, the instance name and the server
 * name. userHasPermission gates the request on the administrative technology view check for "IN",
 * and buildResponse appends the rows to the list taken from the response rowset.
 */
package com.sydalia.alerts.settings.handlers.metrics.properties;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.infra.message.entities.JaxbGetMetricAgentsThresholdsTab;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.util.Hashtable;
import java.util.List;

public class GetAgentsMetricThresholdsTabAgentsListHandler extends AlertsGUIRequestGetHandler {
	
	/**
	 * One lookup object shared by every instance of this handler and used to turn codes into
	 * display strings.
	 */
	private static final UiMessageConstants uim = new UiMessageConstants();
	
	public GetAgentsMetricThresholdsTabAgentsListHandler() {
	}

	@Override
	public boolean userHasPermission() throws PssInternalException {
		return AlertsSettingsPermissionsVerifier.userHasAdministrativeTechnologyViewPermission(getUserId(), "IN");
	}
	
	@Override
	public void buildResponse(JaxbRowset responseRowset) throws PssInternalException {

		List<JaxbRow> rows = responseRowset.getRow();
		JaxbGetMetricAgentsThresholdsTab row;
				
		//Get Agents
		I3DbQuery agentsQuery;
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		// The parameter table stays empty, so the agents query gets no request values to filter
		// on.
		agentsQuery = new I3DbQuery("GetAgents", "in_alerts_settings.xml", parameters);
		while (agentsQuery.skipToNextRow()) {
			row = new JaxbGetMetricAgentsThresholdsTab();
			String productCode = agentsQuery.getCurrentRowColumnValue("PRODUCT_CODE");
			String installationCode = agentsQuery.getCurrentRowColumnValue("INSTALLATION_CODE");
			row.setPRODUCTCODE(productCode);
			row.setINSTALLATIONCODE(installationCode);
			// Both the raw codes and their looked-up strings are set, so each row carries a code
			// next to its display form.
			row.setPRODUCTCODESTRING(uim.getConstant(productCode));
			row.setINSTALLATIONCODESTRING(uim.getConstant(installationCode));
			row.setINSTANCENAME(agentsQuery.getCurrentRowColumnValue("INSTANCE_NAME"));
			row.setSERVERNAME(agentsQuery.getCurrentRowColumnValue("SERVER_NAME"));
			rows.add(row);
		}
	}

}
