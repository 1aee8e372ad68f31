/*
 * Builds the scheduling tab of one metric. The permission check works the same way as in the other
 * metric tabs. The scheduling query is then run for the requested indicator and one instance key.
 * Every result row becomes one response row with sampling rate and period, their units and enable
 * flags, the enabled flag, planned-downtime handling, timing base and key-metric values. No rows
 * at all means the row list is left as it was.
 */
package com.sydalia.alerts.settings.handlers.metrics.properties;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.infra.message.entities.JaxbGetMetricSchedulingTab;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;
import java.util.List;

public class GetMetricSchedulingTabHandler extends AlertsGUIRequestGetHandler
{
	/**
	 * Order of tests: "AM" checks technology view on "IN", then "SMT" checks environment view on
	 * environment_id, then instance "-99" checks technology view on technology_id. Any other case
	 * checks instance view on instance_id. For example, technology "SMT" with instance "-99" takes
	 * the environment branch.
	 */
	public boolean userHasPermission() throws PssInternalException
	{
		String instance_id     = getRequestElement().getAttributeValue("instance_id");
		String technology_id   = getRequestElement().getAttributeValue("technology_id");
		String environment_id   = getRequestElement().getAttributeValue("environment_id");
		if(technology_id.equals("AM"))
		{
			return AlertsSettingsPermissionsVerifier.userHasAdministrativeTechnologyViewPermission(getUserId(), "IN");
		}
		else if(technology_id.equals("SMT"))
		{
			return AlertsSettingsPermissionsVerifier.userHasAdministrativeEnvironmentViewPermission(getUserId(), environment_id);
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
	 * Reads all four ids again rather than keeping them from the permission check. The technology
	 * id only decides which id fills INSTANCE_ID.
	 */
	public void buildResponse(JaxbRowset responseRowset) throws PssInternalException
	{
		List<JaxbRow> rows = responseRowset.getRow();		
		String indicator_id    = getRequestElement().getAttributeValue("indicator_id");	
		String instance_id     = getRequestElement().getAttributeValue("instance_id");
		String technology_id   = getRequestElement().getAttributeValue("technology_id");	
		String environment_id   = getRequestElement().getAttributeValue("environment_id");	
		
		// get data from the db
		Hashtable<String, String> databaseQueryReplacements = new Hashtable<String, String>();
		databaseQueryReplacements.put("INDICATOR_ID", indicator_id);
		// With technology "SMT" and environment "E1", INSTANCE_ID is "E1" and instance_id is
		// ignored. With technology "DB" and instance "17", INSTANCE_ID is "17". This matches the
		// id that userHasPermission checked for those cases.
		if(technology_id.equals("SMT"))
		{
			databaseQueryReplacements.put("INSTANCE_ID", environment_id);
		}
		else
		{
			databaseQueryReplacements.put("INSTANCE_ID", instance_id);
		}
		I3DbQuery i3DbQuery = new I3DbQuery("GetMetricSchedulingTab", "in_alerts_settings.xml", databaseQueryReplacements);
		// The loop runs while skipToNextRow returns true and builds a fresh row object on each
		// pass, so each result row gives exactly one response row, in query order.
		while(i3DbQuery.skipToNextRow())
		{
			JaxbGetMetricSchedulingTab row = new JaxbGetMetricSchedulingTab();
			row.setINSTANCEID(i3DbQuery.getCurrentRowColumnValue("INSTANCE_ID"));
			row.setSAMPLINGRATE(i3DbQuery.getCurrentRowColumnValue("SAMPLING_RATE"));
			row.setSAMPLINGRATEENABLED(i3DbQuery.getCurrentRowColumnValue("SAMPLING_RATE_ENABLED"));
			row.setSAMPLINGRATEUNITS(i3DbQuery.getCurrentRowColumnValue("SAMPLING_RATE_UNITS"));
			row.setSAMPLINGPERIOD(i3DbQuery.getCurrentRowColumnValue("SAMPLING_PERIOD"));
			row.setSAMPLINGPERIODENABLED(i3DbQuery.getCurrentRowColumnValue("SAMPLING_PERIOD_ENABLED"));
			row.setSAMPLINGPERIODUNITS(i3DbQuery.getCurrentRowColumnValue("SAMPLING_PERIOD_UNITS"));
			row.setISENABLED(i3DbQuery.getCurrentRowColumnValue("IS_ENABLED"));
			row.setIGNOREPLANNEDDOWNTIME(i3DbQuery.getCurrentRowColumnValue("IGNORE_PLANNED_DOWNTIME"));
			row.setTIMINGBASE(i3DbQuery.getCurrentRowColumnValue("TIMING_BASE"));
			row.setTIMINGBASEENABLED(i3DbQuery.getCurrentRowColumnValue("TIMING_BASE_ENABLED"));
			row.setKEYMETRIC(i3DbQuery.getCurrentRowColumnValue("KEY_METRIC"));
			// Appended to the list obtained from getRow.
			rows.add(row);
		}
	}
}
