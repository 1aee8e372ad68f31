/*
 * Builds the table of child-metric thresholds for one indicator and instance. A permission check
 * on the technology and instance ids comes first. The sons-thresholds query is then run, and every
 * result row becomes a response row with each child's indicator id and name, enabled flag, warning
 * and critical thresholds, min and max limits, and include and exclude lists, each with its enable
 * flag.
 */
package com.sydalia.alerts.settings.handlers.metrics.properties;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.infra.message.entities.JaxbGetMetricSonsThresholdsTab;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;
import java.util.List;

public class GetMetricThresholdsTableTabHandler extends AlertsGUIRequestGetHandler
{
	
	/**
	 * This check has no "SMT" branch and does not read environment_id. Technology "SMT" with
	 * instance "-99" checks technology view on "SMT", and with instance "17" checks instance view
	 * on "17". "AM" still checks technology view on "IN".
	 */
	public boolean userHasPermission() throws PssInternalException
	{
		String instance_id     = getRequestElement().getAttributeValue("instance_id");
		String technology_id   = getRequestElement().getAttributeValue("technology_id");	
		if(technology_id.equals("AM"))
		{
			return AlertsSettingsPermissionsVerifier.userHasAdministrativeTechnologyViewPermission(getUserId(), "IN");
		}
		else if(instance_id.equals("-99"))
		{
			return AlertsSettingsPermissionsVerifier.userHasAdministrativeTechnologyViewPermission(getUserId(), technology_id);
		}
		else
		{
			return AlertsSettingsPermissionsVerifier.userHasAdministrativeInstanceViewPermission(getUserId(), instance_id);
		}
	}
	
	/**
	 * Reads only indicator_id and instance_id. Unlike the sibling handlers, the technology id
	 * plays no part in choosing the INSTANCE_ID value.
	 */
	public void buildResponse(JaxbRowset responseRowset) throws PssInternalException
	{
		List<JaxbRow> rows = responseRowset.getRow();		
		String indicator_id    = getRequestElement().getAttributeValue("indicator_id");	
		String instance_id     = getRequestElement().getAttributeValue("instance_id");
		
		// get data from the db
		Hashtable<String, String> databaseQueryReplacements = new Hashtable<String, String>();
		databaseQueryReplacements.put("INDICATOR_ID", indicator_id);
		// instance_id goes in unchanged, so a request with instance "-99" sends "-99" as
		// INSTANCE_ID.
		databaseQueryReplacements.put("INSTANCE_ID", instance_id);
		I3DbQuery i3DbQuery;
		i3DbQuery = new I3DbQuery("GetMetricSonsThresholdsTab", "in_alerts_settings.xml", databaseQueryReplacements);
		// One response row is built per result row, in query order. Nothing is added when the
		// query returns no rows.
		while(i3DbQuery.skipToNextRow())
		{
			JaxbGetMetricSonsThresholdsTab row = new JaxbGetMetricSonsThresholdsTab();
			row.setINDICATORID(i3DbQuery.getCurrentRowColumnValue("INDICATOR_ID"));
			row.setINDICATORNAME(i3DbQuery.getCurrentRowColumnValue("INDICATOR_NAME"));
			row.setISENABLED(i3DbQuery.getCurrentRowColumnValue("IS_ENABLED"));
			row.setWARNINGTHRESHOLD(i3DbQuery.getCurrentRowColumnValue("WARNING_THRESHOLD"));
			row.setWARNINGTHRESHOLDENABLED(i3DbQuery.getCurrentRowColumnValue("WARNING_THRESHOLD_ENABLED"));
			row.setCRITICALTHRESHOLD(i3DbQuery.getCurrentRowColumnValue("CRITICAL_THRESHOLD"));
			row.setCRITICALTHRESHOLDENABLED(i3DbQuery.getCurrentRowColumnValue("CRITICAL_THRESHOLD_ENABLED"));
			row.setMINTHRESHOLD(i3DbQuery.getCurrentRowColumnValue("MIN_THRESHOLD"));
			row.setMAXTHRESHOLD(i3DbQuery.getCurrentRowColumnValue("MAX_THRESHOLD"));
			row.setINCLUDELIST(i3DbQuery.getCurrentRowColumnValue("INCLUDE_LIST"));
			row.setINCLUDELISTENABLED(i3DbQuery.getCurrentRowColumnValue("INCLUDE_LIST_ENABLED"));
			row.setEXCLUDELIST(i3DbQuery.getCurrentRowColumnValue("EXCLUDE_LIST"));
			row.setEXCLUDELISTENABLED(i3DbQuery.getCurrentRowColumnValue("EXCLUDE_LIST_ENABLED"));
			// Appended to the list obtained from getRow at the start of the method.
			rows.add(row);
		}
	}
}
