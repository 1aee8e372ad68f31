/*
 * Lists agent installation types for one metric and instance, and marks each one as inside or
 * outside that metric's exclude list. buildResponse first reads the EXCLUDE_LIST column from the
 * GetMetricExcludeList query and splits it with Utils. It then walks the
 * GetAgentsInstallationTypes query and compares each installation code against the split values.
 * Access requires the administrative technology view check for "IN".
 */
package com.sydalia.alerts.settings.handlers.metrics.properties;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.infra.message.entities.JaxbGetMetricAgentsTypesTab;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.util.Hashtable;
import java.util.List;

public class GetAgentsMetricThresholdsTabInstallationTypeListHandler extends AlertsGUIRequestGetHandler {
	
	private static final UiMessageConstants uim = new UiMessageConstants();
	
	public GetAgentsMetricThresholdsTabInstallationTypeListHandler() {
	}

	@Override
	public boolean userHasPermission() throws PssInternalException {
		return AlertsSettingsPermissionsVerifier.userHasAdministrativeTechnologyViewPermission(getUserId(), "IN");
	}
	
	@Override
	public void buildResponse(JaxbRowset responseRowset) throws PssInternalException {

		List<JaxbRow> rows = responseRowset.getRow();
		JaxbGetMetricAgentsTypesTab row;
		
		// Both request attributes feed the exclude-list query and, through the same parameter
		// table, the installation types query below.
		String metricId = getRequestElement().getAttributeValue("indicator_id");
		String instanceId = getRequestElement().getAttributeValue("instance_id");
		
		//Get exclude list
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("INDICATOR_ID", metricId);
		parameters.put("INSTANCE_ID", instanceId);
		I3DbQuery FocalsExcludeListQuery = new I3DbQuery("GetMetricExcludeList", "in_alerts_settings.xml", parameters);
		// Only the first result row of the exclude-list query is read.
		FocalsExcludeListQuery.skipToNextRow();
		String excludeList = FocalsExcludeListQuery.getCurrentRowColumnValue("EXCLUDE_LIST");
		//Get agents exclude list
		List<String> excludeListValuesList = Utils.getExcludeItemsFromExcludeString(excludeList, 0);
		
		//Get Agents
		I3DbQuery agentsQuery;
		agentsQuery = new I3DbQuery("GetAgentsInstallationTypes", "in_alerts_settings.xml", parameters);
		while (agentsQuery.skipToNextRow()) {
			row = new JaxbGetMetricAgentsTypesTab();
			String productCode = agentsQuery.getCurrentRowColumnValue("PRODUCT_CODE");
			String installationCode = agentsQuery.getCurrentRowColumnValue("INSTALLATION_CODE");
			row.setPRODUCTCODE(productCode);
			row.setINSTALLATIONCODE(installationCode);
			row.setPRODUCTCODESTRING(uim.getConstant(productCode));
			row.setINSTALLATIONCODESTRING(uim.getConstant(installationCode));
			// Membership is tested on the installation code alone, so two rows with the same
			// installation code always get the same flag. Example: if the split list holds "A" and
			// "B", a row with installation code "B" gets "true" and one with "C" gets "false".
			if(excludeListValuesList.contains(installationCode)){
				row.setINEXCLUDELIST("true");
			}else{
				row.setINEXCLUDELIST("false");
			}
			rows.add(row);
		}
	}

}
