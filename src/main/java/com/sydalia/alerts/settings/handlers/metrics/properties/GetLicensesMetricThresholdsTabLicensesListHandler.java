/*
 * Lists licenses from the GetLicenses query for one metric and instance, and marks each one that
 * the metric's exclude list names. buildResponse reads EXCLUDE_LIST from the first
 * GetMetricExcludeList row and splits it through Utils. Then, for every license, it builds a key
 * from the product and installation codes and tests that key against the split values. Access
 * requires the administrative technology view check for "IN".
 */
package com.sydalia.alerts.settings.handlers.metrics.properties;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.infra.message.entities.JaxbGetMetricLicensesThresholdTab;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.util.Hashtable;
import java.util.List;

public class GetLicensesMetricThresholdsTabLicensesListHandler extends AlertsGUIRequestGetHandler {
	
	private static final UiMessageConstants uim = new UiMessageConstants();
	
	public GetLicensesMetricThresholdsTabLicensesListHandler() {
	}

	@Override
	public boolean userHasPermission() throws PssInternalException {
		return AlertsSettingsPermissionsVerifier.userHasAdministrativeTechnologyViewPermission(getUserId(), "IN");
	}
	
	@Override
	public void buildResponse(JaxbRowset responseRowset) throws PssInternalException {

		List<JaxbRow> rows = responseRowset.getRow();
		JaxbGetMetricLicensesThresholdTab row;
		
		String metricId = getRequestElement().getAttributeValue("indicator_id");
		String instanceId = getRequestElement().getAttributeValue("instance_id");
		
		//Get exclude list
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("INDICATOR_ID", metricId);
		parameters.put("INSTANCE_ID", instanceId);
		// The parameter table built here is also passed to the licenses query below.
		I3DbQuery FocalsExcludeListQuery = new I3DbQuery("GetMetricExcludeList", "in_alerts_settings.xml", parameters);
		FocalsExcludeListQuery.skipToNextRow();
		String excludeList = FocalsExcludeListQuery.getCurrentRowColumnValue("EXCLUDE_LIST");
		//Get licenses exclude list
		List<String> excludeListValuesList = Utils.getExcludeItemsFromExcludeString(excludeList, 0);
		
		//Get licenses
		I3DbQuery agentsQuery;
		agentsQuery = new I3DbQuery("GetLicenses", "in_alerts_settings.xml", parameters);
		while (agentsQuery.skipToNextRow()) {
			row = new JaxbGetMetricLicensesThresholdTab();
			String productCode = agentsQuery.getCurrentRowColumnValue("PRODUCT_CODE");
			String installationCode = agentsQuery.getCurrentRowColumnValue("INSTALLATION_CODE");
			// Licenses are matched on the pair of codes joined with "||". For example, product
			// "P1" with installation "X" gives "P1||X", so an exclude entry must hold both codes
			// in that form to match; "X" alone would not.
			String lookupKey = productCode + "||" + installationCode;
			row.setPRODUCTCODE(productCode);
			row.setINSTALLATIONCODE(installationCode);
			row.setPRODUCTCODESTRING(uim.getConstant(productCode));
			row.setINSTALLATIONCODESTRING(uim.getConstant(installationCode));
			// The flag is sent as the text "true" or "false".
			if(excludeListValuesList.contains(lookupKey)){
				row.setINEXCLUDELIST("true");
			}else{
				row.setINEXCLUDELIST("false");
			}
			rows.add(row);
		}
	}

}
