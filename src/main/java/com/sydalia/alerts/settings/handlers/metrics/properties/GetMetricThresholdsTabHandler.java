/*
 * Builds the thresholds tab of one metric. The permission check is the same four-way check used by
 * the sibling handlers. The indicator type then chooses one of two queries, parent or regular,
 * each filling its own row type. In both, INSTANCE_ID is the environment id for technology "SMT"
 * and the instance id otherwise. Every result row becomes one response row. The parent form
 * carries five values: indicator id, units text id, minimum value to sample with its flag, and
 * minimum value text id. The regular form carries sixteen, including warning and critical
 * thresholds, min and max limits, and include and exclude lists.
 */
package com.sydalia.alerts.settings.handlers.metrics.properties;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.infra.message.entities.JaxbGetMetricParentThresholdsTab;
import com.sydalia.infra.message.entities.JaxbGetMetricRegularThresholdsTab;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;
import java.util.List;

public class GetMetricThresholdsTabHandler extends AlertsGUIRequestGetHandler
{
	/**
	 * Checks are tested in order "AM", "SMT", instance "-99", then instance. Technology "AM"
	 * always checks technology view on "IN" before the instance id is looked at.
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
	 * Besides the ids used for the key, reads indicator_type, which picks the query and the row
	 * type.
	 */
	public void buildResponse(JaxbRowset responseRowset) throws PssInternalException
	{
		List<JaxbRow> rows = responseRowset.getRow();		
		String indicator_id    = getRequestElement().getAttributeValue("indicator_id");	
		String indicator_type  = getRequestElement().getAttributeValue("indicator_type");	
		String instance_id     = getRequestElement().getAttributeValue("instance_id");
		String technology_id   = getRequestElement().getAttributeValue("technology_id");	
		String environment_id   = getRequestElement().getAttributeValue("environment_id");	
		
		// get data from the db
		Hashtable<String, String> databaseQueryReplacements = new Hashtable<String, String>();
		databaseQueryReplacements.put("INDICATOR_ID", indicator_id);
		// For "SMT" the environment id fills INSTANCE_ID, the same id whose permission was
		// checked. For example, environment "E1" gives INSTANCE_ID "E1".
		if(technology_id.equals("SMT"))
		{
			databaseQueryReplacements.put("INSTANCE_ID", environment_id);
		}
		else
		{
			databaseQueryReplacements.put("INSTANCE_ID", instance_id);
		}
		I3DbQuery i3DbQuery;
		// startsWith is case-sensitive. A type such as "PARENT_X" takes the parent query, while
		// "parent_x" or "CHILD" take the regular query. Only one of the two queries runs per
		// request.
		if(indicator_type.startsWith("PARENT"))
		{
			i3DbQuery = new I3DbQuery("GetMetricParentThresholdsTab", "in_alerts_settings.xml", databaseQueryReplacements);
			// Each parent row holds only the indicator id, units text id and minimum-value fields.
			// The warning and critical threshold columns are not read on this path.
			while(i3DbQuery.skipToNextRow())
			{
				JaxbGetMetricParentThresholdsTab row = new JaxbGetMetricParentThresholdsTab();
				row.setINDICATORID(i3DbQuery.getCurrentRowColumnValue("INDICATOR_ID"));
				row.setMETRICUNITSTEXTID(i3DbQuery.getCurrentRowColumnValue("METRIC_UNITS_TEXT_ID"));
				row.setMINVALUETOSAMPLE(i3DbQuery.getCurrentRowColumnValue("MIN_VALUE_TO_SAMPLE"));
				row.setMINVALUETOSAMPLEENABLED(i3DbQuery.getCurrentRowColumnValue("MIN_VALUE_TO_SAMPLE_ENABLED"));
				row.setMINVALUETEXTID(i3DbQuery.getCurrentRowColumnValue("MIN_VALUE_TEXT_ID"));
				rows.add(row);
			}
		}
		else
		{
			// The regular query uses the same replacements map, so INDICATOR_ID and INSTANCE_ID
			// are identical to the parent path.
			i3DbQuery = new I3DbQuery("GetMetricRegularThresholdsTab", "in_alerts_settings.xml", databaseQueryReplacements);
			while(i3DbQuery.skipToNextRow())
			{
				JaxbGetMetricRegularThresholdsTab row = new JaxbGetMetricRegularThresholdsTab();
				// Sixteen columns are copied per row, each as returned. Enable flags travel beside
				// their values, such as WARNING_THRESHOLD_ENABLED next to WARNING_THRESHOLD.
				row.setINSTANCEID(i3DbQuery.getCurrentRowColumnValue("INSTANCE_ID"));
				row.setINDICATORTYPE(i3DbQuery.getCurrentRowColumnValue("INDICATOR_TYPE"));
				row.setWARNINGTHRESHOLD(i3DbQuery.getCurrentRowColumnValue("WARNING_THRESHOLD"));
				row.setWARNINGTHRESHOLDENABLED(i3DbQuery.getCurrentRowColumnValue("WARNING_THRESHOLD_ENABLED"));
				row.setCRITICALTHRESHOLD(i3DbQuery.getCurrentRowColumnValue("CRITICAL_THRESHOLD"));
				row.setCRITICALTHRESHOLDENABLED(i3DbQuery.getCurrentRowColumnValue("CRITICAL_THRESHOLD_ENABLED"));
				row.setMETRICUNITSTEXTID(i3DbQuery.getCurrentRowColumnValue("METRIC_UNITS_TEXT_ID"));
				row.setMINTHRESHOLD(i3DbQuery.getCurrentRowColumnValue("MIN_THRESHOLD"));
				row.setMAXTHRESHOLD(i3DbQuery.getCurrentRowColumnValue("MAX_THRESHOLD"));
				row.setINCLUDELIST(i3DbQuery.getCurrentRowColumnValue("INCLUDE_LIST"));
				row.setINCLUDELISTENABLED(i3DbQuery.getCurrentRowColumnValue("INCLUDE_LIST_ENABLED"));
				row.setEXCLUDELIST(i3DbQuery.getCurrentRowColumnValue("EXCLUDE_LIST"));
				row.setEXCLUDELISTENABLED(i3DbQuery.getCurrentRowColumnValue("EXCLUDE_LIST_ENABLED"));
				row.setMINVALUETOSAMPLE(i3DbQuery.getCurrentRowColumnValue("MIN_VALUE_TO_SAMPLE"));
				row.setMINVALUETOSAMPLEENABLED(i3DbQuery.getCurrentRowColumnValue("MIN_VALUE_TO_SAMPLE_ENABLED"));
				row.setMINVALUETEXTID(i3DbQuery.getCurrentRowColumnValue("MIN_VALUE_TEXT_ID"));
				rows.add(row);
			}
		}
	}
}
