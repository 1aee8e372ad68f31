/*
 * Lists the products returned by the GetFocalsList query for a metric and instance, and flags each
 * product code that appears in the metric's exclude list. buildResponse reads EXCLUDE_LIST from
 * the first GetMetricExcludeList row and splits it through Utils. It then reuses the same
 * INDICATOR_ID and INSTANCE_ID parameters for the focals query. Each row carries the product code,
 * its display string from the shared lookup, and an INEXCLUDELIST value of "true" or "false".
 */
package com.sydalia.alerts.settings.handlers.metrics.properties;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.infra.message.entities.JaxbGetMetricFocalsThresholdsTab;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.util.Hashtable;
import java.util.List;

public class GetFocalsMetricThresholdsTabFocalsListHandler extends AlertsGUIRequestGetHandler {
	
	private static final UiMessageConstants uim = new UiMessageConstants();

	public GetFocalsMetricThresholdsTabFocalsListHandler() {
	}

	@Override
	public boolean userHasPermission() throws PssInternalException {
		return AlertsSettingsPermissionsVerifier.userHasAdministrativeTechnologyViewPermission(getUserId(), "IN");
	}
	
	@Override
	public void buildResponse(JaxbRowset responseRowset) throws PssInternalException {

		List<JaxbRow> rows = responseRowset.getRow();
		JaxbGetMetricFocalsThresholdsTab row;
				
		// Both attribute values go into one parameter table, which the two queries below share.
		String metricId = getRequestElement().getAttributeValue("indicator_id");
		String instanceId = getRequestElement().getAttributeValue("instance_id");
		
		//Get exclude list
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("INDICATOR_ID", metricId);
		parameters.put("INSTANCE_ID", instanceId);
		I3DbQuery FocalsExcludeListQuery = new I3DbQuery("GetMetricExcludeList", "in_alerts_settings.xml", parameters);
		FocalsExcludeListQuery.skipToNextRow();
		String excludeList = FocalsExcludeListQuery.getCurrentRowColumnValue("EXCLUDE_LIST");
		//Get focals exclude list
		List<String> excludeListValuesList = Utils.getExcludeItemsFromExcludeString(excludeList, 0);
		
		//Get focals
		I3DbQuery focalsQuery;
		focalsQuery = new I3DbQuery("GetFocalsList", "in_alerts_settings.xml", parameters);
		while (focalsQuery.skipToNextRow()) {
			row = new JaxbGetMetricFocalsThresholdsTab();
			String productCode = focalsQuery.getCurrentRowColumnValue("PRODUCT_CODE");
			row.setPRODUCTCODE(productCode);
			row.setPRODUCTCODESTRING(uim.getConstant(productCode));
			// Unlike the agents and licenses lists, membership here depends on the product code
			// alone. The flag is stored as the text "true" or "false", not as a boolean.
			if(excludeListValuesList.contains(productCode)){
				row.setINEXCLUDELIST("true");
			}else{
				row.setINEXCLUDELIST("false");
			}
			rows.add(row);
		}
	}

}
