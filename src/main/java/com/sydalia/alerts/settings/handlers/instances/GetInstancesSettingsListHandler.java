/*
 * Lists the alerts settings for the instances of one app tier that the current user may view. It
 * reads apptier_id and returns nothing for "0". It then loads the user and the tier's instances
 * and keeps only the instance ids on which the user has complete ADMINISTRATE_VIEW permission.
 * Those ids are joined into a comma-separated IDS_LIST that feeds two queries: one gives each
 * instance's default mail, the other gives the instance rows. The two results are merged by
 * INSTANCE_ID into one response row per instance row. A PssInternalException is logged and written
 * into the rowset as an error code instead of being thrown.
 */
package com.sydalia.alerts.settings.handlers.instances;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.message.entities.JaxbAlertsInstanceRow;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourcesFactory;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeApptier;
import com.sydalia.shared.util.roles.core.users.User;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GetInstancesSettingsListHandler extends AlertsGUIRequestGetHandler {
	
	/**
	 * Column name shared by both queries, used to match default mail values to instance rows.
	 */
	private final static String INSTANCE_ID = "INSTANCE_ID";

    @Override
    public boolean userHasPermission() throws PssInternalException {
        // Returning true here lets every user reach buildResponse, where the instances are
        // filtered one by one.
        return true; // no permission check in this request - done for each
                     // instance when building the response rowset
    }

    @Override
    public void buildResponse(JaxbRowset responseRowset) {
        JaxbAlertsInstanceRow row = null;
        List<JaxbRow> rows = responseRowset.getRow();
        String appTierId = getRequestElement()
                        .getAttributeValue("apptier_id");
        // "0" is treated as no tier selected, and the response is left with no rows.
        if (appTierId.equals("0"))
            return;

        try {
            // Check permissions - user needs administrative/view permission on
            // the instances scope
            User user = User.loadById(getUserId());
            LinkedList<DbInstance> instances =
                            ResourceTypeApptier.getInstance()
                            .getResourceById(appTierId).getResourceInstances();
            // A tier without instances yields an empty response and runs no query.
            if (instances.isEmpty())
                return;
            
            String instanceIdList = "";
            Iterator<DbInstance> instancesIter = instances.iterator();
            while (instancesIter.hasNext()) {
                    DbInstance instance = instancesIter.next();
                    Resource<?> instanceResource = ResourcesFactory.produce(
                                    "INSTANCE",
                                    String.valueOf(instance.getId()));
                    // The check is made against an INSTANCE resource built from the instance id,
                    // so permission on the tier alone is not enough.
                    if (user.hasCompletePermission(
                                    UserPermissionsManager.ADMINISTRATE_VIEW,
                                    instanceResource)) {
                        // Each permitted id is appended with a trailing comma; for ids 12 and 15
                        // the string becomes "12,15,".
                        instanceIdList += String.valueOf(instance.getId()) + ",";
                    }
            }
            // no permitted instances
            if (instanceIdList.isEmpty())
                return;
            // Drops the final comma, turning "12,15," into "12,15", the form placed in IDS_LIST.
            instanceIdList = instanceIdList.substring(0, instanceIdList.length() - 1);              
            Hashtable<String,String> parameters = new Hashtable<String,String>();
            parameters.put("IDS_LIST", instanceIdList);
            // Both queries get the same parameter table, so they cover exactly the permitted
            // instance ids.
            I3DbQuery alertsInstancesQuery = new I3DbQuery("getAlertsInstancesSettings","in_alerts_settings.xml", 
                            parameters);
            I3DbQuery instancesQuery = new I3DbQuery("GetInstanceSettings", 
                            "in_alerts_settings.xml", parameters);
            
            // Instance id mapped to default mail; if the query returns the same id twice, the
            // later row's value wins.
            Map<String, String> defaultMailMap = new HashMap<String,String>();
            while (alertsInstancesQuery.skipToNextRow()) {
                defaultMailMap.put(alertsInstancesQuery.getCurrentRowColumnValue(INSTANCE_ID), 
                                alertsInstancesQuery.getCurrentRowColumnValue("DEFAULT_MAIL"));
            }
            
            while (instancesQuery.skipToNextRow()) {
                    String instanceId = 
                                    instancesQuery.getCurrentRowColumnValue(
                                    INSTANCE_ID);
                    String instanceName = 
                                    instancesQuery.getCurrentRowColumnValue(
                                                    "INSTANCE_NAME");
                    String instanceServerName = 
                                instancesQuery.getCurrentRowColumnValue(
                                        "SERVER_NAME");
                    String alertsConnected = instancesQuery
                                    .getCurrentRowColumnValue("ALERTS_CONNECTED");
                    String snmpConnected = instancesQuery
                                    .getCurrentRowColumnValue("SNMP_CONNECTED");
                    // An instance with no alerts settings row gets an empty default mail instead
                    // of null.
                    String defaultMail = defaultMailMap.get(instanceId);
                    if (defaultMail == null)
                        defaultMail = "";

                    row = new JaxbAlertsInstanceRow();
                    row.setINSTANCEID(instanceId);
                    row.setINSTANCENAME(instanceName);
                    row.setSERVERNAME(instanceServerName);
                    row.setALERTSCONNECTED(alertsConnected);
                    row.setSNMPCONNECTED(snmpConnected);
                    row.setDEFAULTMAIL(defaultMail);
                    // Rows are added directly to the response list as they are built.
                    rows.add(row);
            }
        } catch (PssInternalException e) {
            // Rows already added before the failure stay in the response alongside the error code.
            Utils.getLogger().severe(e);
            setResponseErrorCode(responseRowset, e.getErrorNumber());
        }
    }
}
