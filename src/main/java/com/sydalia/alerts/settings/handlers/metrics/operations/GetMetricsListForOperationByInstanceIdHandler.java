package com.sydalia.alerts.settings.handlers.metrics.operations;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.infra.message.entities.JaxbAlertsMetricForOperation;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;
import java.util.List;

/**
 * This class implements the handler to get a list of
 *   metrics related to a specific instance on which an operation can be performed.
 *
 */
public class GetMetricsListForOperationByInstanceIdHandler extends AlertsGUIRequestGetHandler
{
  /**
   * Check for user permission is available for the requests.
   */
  public boolean userHasPermission() throws PssInternalException
  {
    String instanceId = getRequestElement().getAttributeValue("instance_id");
    String technologyId = getRequestElement().getAttributeValue("technology_id");

    // For "AM" only the general administrative view permission is checked, so instance_id plays no
    // part. An absent technology_id makes equals throw.
    if (technologyId.equals("AM"))
    {
      return AlertsSettingsPermissionsVerifier.userHasAdministrativeViewPermission(getUserId());
    }
    else
    {
      return AlertsSettingsPermissionsVerifier.userHasAdministrativeInstanceViewPermission(getUserId(), instanceId);
    }
  }

  /**
   * This function returns a list of metrics associated with the 
   * specified instance Id.
   */
  public void buildResponse(JaxbRowset responseRowset) throws PssInternalException
  {
    JaxbAlertsMetricForOperation row = null;
    List<JaxbRow> rows = responseRowset.getRow();

    String instanceId = getRequestElement().getAttributeValue("instance_id");
    String technologyId = getRequestElement().getAttributeValue("technology_id");

    Hashtable<String, String> parameters = new Hashtable<String, String>();

    parameters.put("INSTANCE_ID", instanceId);
    // The technology is passed to the query along with the instance, so the same instance id can
    // give different metrics per technology.
    parameters.put("TECHNOLOGY_ID", technologyId);

    I3DbQuery metricsQuery = new I3DbQuery("GetMetricsListByInstanceNodes", "in_alerts_settings.xml", parameters);

    // get rowset of metrics associated with specified instance
    while (metricsQuery.skipToNextRow())
    {
      // A new row object is made on each pass because each one is kept in the response list.
      row = new JaxbAlertsMetricForOperation();

      // Values read from the query
      row.setGROUPID(metricsQuery.getCurrentRowColumnValue("GROUP_ID"));
      row.setGROUPNAME(metricsQuery.getCurrentRowColumnValue("GROUP_NAME"));
      row.setGROUPNAMESORT(metricsQuery.getCurrentRowColumnValue("GROUP_NAME_SORT"));
      row.setINDICATORID(metricsQuery.getCurrentRowColumnValue("INDICATOR_ID"));
      row.setINDICATORNAME(metricsQuery.getCurrentRowColumnValue("INDICATOR_NAME"));
      row.setINDICATORNAMESORT(metricsQuery.getCurrentRowColumnValue("INDICATOR_NAME_SORT"));

      // Fixed values, not read from the query
      row.setFOROPERATION("false");
      row.setDETAILS("Details...");

      rows.add(row);
    }
  }
}
