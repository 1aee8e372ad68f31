/*
 * Builds the description tab of one metric. It first runs a permission check chosen by the
 * request's technology and instance ids, then reads one database row for the requested indicator
 * id and copies its columns into a single response row. The check and the response each read
 * attributes from the same request element and share no fields.
 */
package com.sydalia.alerts.settings.handlers.metrics.properties;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.infra.message.entities.JaxbGetMetricDescriptionTab;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Hashtable;
import java.util.List;

public class GetMetricDescriptionTabHandler extends AlertsGUIRequestGetHandler
{
	/**
	 * Branch order matters because "AM" is tested before "-99". Technology "AM" with instance
	 * "-99" still checks technology view on "IN". Technology "DB" with instance "-99" checks
	 * technology view on "DB". Technology "DB" with instance "17" checks instance view on "17".
	 * Technology "SMT" checks environment view whatever the instance id is.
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
	 * Only indicator_id is read here, so it is the only value placed in the replacements passed to
	 * the named query from in_alerts_settings.xml.
	 */
	public void buildResponse(JaxbRowset responseRowset) throws PssInternalException
	{
		List<JaxbRow> rows = responseRowset.getRow();		
		String indicator_id    = getRequestElement().getAttributeValue("indicator_id");	
		
		// get data from the db
		Hashtable<String, String> databaseQueryReplacements = new Hashtable<String, String>();
		databaseQueryReplacements.put("INDICATOR_ID", indicator_id);
		I3DbQuery i3DbQuery = new I3DbQuery("GetMetricDescriptionTab", "in_alerts_settings.xml", databaseQueryReplacements);
		// The return value is not tested. Only the row this call moves to is read, so exactly one
		// response row is built.
		i3DbQuery.skipToNextRow();
		JaxbGetMetricDescriptionTab row = new JaxbGetMetricDescriptionTab();
		String explanation = i3DbQuery.getCurrentRowColumnValue("EXPLANATION");
		// Replaces the character reference text "&#146;" with a plain apostrophe before the text
		// is sent, so "user&#146;s" becomes "user's".
		explanation = new EnhancedString(explanation).replaceAll("&#146;", "\'");
		row.setEXPLANATION(explanation);
		// The other columns are passed to the setters as returned, with no parsing or checks here.
		row.setGROUPID(i3DbQuery.getCurrentRowColumnValue("GROUP_ID"));
		row.setINDICATORID(i3DbQuery.getCurrentRowColumnValue("INDICATOR_ID"));
		row.setINDICATORNAME(i3DbQuery.getCurrentRowColumnValue("INDICATOR_NAME"));
		row.setINDICATORNAMEENABLED(i3DbQuery.getCurrentRowColumnValue("INDICATOR_NAME_ENABLED"));
		row.setEXPLANATIONENABLED(i3DbQuery.getCurrentRowColumnValue("EXPLANATION_ENABLED"));
		row.setINDICATORTYPE(i3DbQuery.getCurrentRowColumnValue("INDICATOR_TYPE"));
		row.setISLIST(i3DbQuery.getCurrentRowColumnValue("IS_LIST"));
		row.setDATASOURCE(i3DbQuery.getCurrentRowColumnValue("DATA_SOURCE"));
		row.setPROGRAM(i3DbQuery.getCurrentRowColumnValue("PROGRAM"));
		row.setREVERSEDTHRESHOLD(i3DbQuery.getCurrentRowColumnValue("REVERSED_THRESHOLD"));
		// Appended to the list obtained from getRow at the start of the method.
		rows.add(row);
	}
}
