package com.sydalia.alerts.settings.handlers.metrics.operations;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.infra.message.entities.JaxbGetMetricCompactDetails;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;
import java.util.List;

/**
 * This class implements the handler to get metric compact details.
 * The settings and action summary of a metric on an instance are read from the DB.
 *
 */
public class GetMetricCompactDetailsHandler extends AlertsGUIRequestGetHandler
{
  /**
   * checks for user permission is available for the requests
   */
  public boolean userHasPermission() throws PssInternalException
  {
    String instanceId = getRequestElement().getAttributeValue("instance_id");
    String technologyId = getRequestElement().getAttributeValue("technology_id");

    // technology_id must be present, or equals throws a NullPointerException.
    if (technologyId.equals("AM"))
    {
      // For "AM" the check is at technology level with the fixed id "IN", so instance_id is not
      // consulted.
      return AlertsSettingsPermissionsVerifier.userHasAdministrativeTechnologyViewPermission(getUserId(), "IN");
    }
    else
    {
      return AlertsSettingsPermissionsVerifier.userHasAdministrativeInstanceViewPermission(getUserId(), instanceId);
    }
  }

  /**
   * This function builds and returns the response with the metric settings (isEnabled, keyMetric, samplingRate,
   * samplingPeriod, ignorePlannedDowntime, thresholds and lists) and the summary of its actions.
   * 
   * @param responseRowset
   * @throws PssInternalException
   */
  public void buildResponse(JaxbRowset responseRowset) throws PssInternalException
  {
    List<JaxbRow> rows = responseRowset.getRow();
    String metricId = getRequestElement().getAttributeValue("indicator_id");
    String instanceId = getRequestElement().getAttributeValue("instance_id");

    // Both queries share this parameter map, so they read the same indicator and instance pair.
    Hashtable<String, String> parameters = new Hashtable<String, String>();

    parameters.put("INDICATOR_ID", metricId);
    parameters.put("INSTANCE_ID", instanceId);

    // Creating Query Objects from XML file using the specified query name
    I3DbQuery query = new I3DbQuery("GetMetricCompactDetails", "in_alerts_settings.xml", parameters);
    I3DbQuery actionsQuery = new I3DbQuery("GetMetricActionsSummary", "in_alerts_settings.xml", parameters);

    // The result of skipToNextRow is ignored and only the first row of each query is read. Both
    // queries are therefore expected to return a row for the pair.
    query.skipToNextRow();
    actionsQuery.skipToNextRow();

    JaxbGetMetricCompactDetails row = new JaxbGetMetricCompactDetails();
    String isEnabled = query.getCurrentRowColumnValue("IS_ENABLED");
    String keyMetric = query.getCurrentRowColumnValue("KEY_METRIC");
    String ignorePlannedDowntime = query.getCurrentRowColumnValue("IGNORE_PLANNED_DOWNTIME");

    // Only exactly "Y" maps to "YES". Every other value, "y" or an empty string included, becomes
    // "NO". The same rule applies to the next two flags.
    if (isEnabled.equals("Y"))
      isEnabled = "YES";
    else
      isEnabled = "NO";

    if (keyMetric.equals("Y"))
      keyMetric = "YES";
    else
      keyMetric = "NO";

    if (ignorePlannedDowntime.equals("Y"))
      ignorePlannedDowntime = "YES";
    else
      ignorePlannedDowntime = "NO";

    row.setISENABLED(isEnabled);
    row.setKEYMETRIC(keyMetric);
    // The remaining settings are copied as strings without conversion.
    row.setSAMPLINGRATE(query.getCurrentRowColumnValue("SAMPLING_RATE"));
    row.setSAMPLINGPERIOD(query.getCurrentRowColumnValue("SAMPLING_PERIOD"));
    row.setIGNOREPLANNEDDOWNTIME(ignorePlannedDowntime);
    row.setTIMINGBASE(query.getCurrentRowColumnValue("TIMING_BASE"));
    row.setWARNINGTHRESHOLD(query.getCurrentRowColumnValue("WARNING_THRESHOLD"));
    row.setCRITICALTHRESHOLD(query.getCurrentRowColumnValue("CRITICAL_THRESHOLD"));
    row.setINCLUDELIST(query.getCurrentRowColumnValue("INCLUDE_LIST"));
    row.setEXCLUDELIST(query.getCurrentRowColumnValue("EXCLUDE_LIST"));
    row.setMINVALUETOSAMPLE(query.getCurrentRowColumnValue("MIN_VALUE_TO_SAMPLE"));
    // The action flags come from the second query and are passed through unchanged.
    row.setMSGBOX(actionsQuery.getCurrentRowColumnValue("MSGBOX"));
    row.setMAIL(actionsQuery.getCurrentRowColumnValue("MAIL"));
    row.setPROGRAM(actionsQuery.getCurrentRowColumnValue("PROGRAM"));
    row.setSNMP(actionsQuery.getCurrentRowColumnValue("SNMP"));
    row.setMOM(actionsQuery.getCurrentRowColumnValue("MOM"));
    row.setSCOM(actionsQuery.getCurrentRowColumnValue("SCOM"));

    // The single row is added to the response
    rows.add(row);
  }
}
