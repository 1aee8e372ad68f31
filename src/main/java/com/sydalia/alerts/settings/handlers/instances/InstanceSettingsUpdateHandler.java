/*
 * Applies one instance's alerts settings update. Permission is checked against the instance named
 * by instance_id. absorb reads the requested alerts and SNMP connection flags and the default
 * mail, then queries the current connection state for each. It changes only the connections whose
 * requested and current states differ. Connecting to alerts first requires a point connected to
 * the instance's server. An alerts change also syncs the instance's proxy and sets sync_needed to
 * "true" on the request element. absorb then updates the instance's settings row, inserting it
 * when no row was updated. distributeToProxies sends the request document only to that instance's
 * proxy.
 */
package com.sydalia.alerts.settings.handlers.instances;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestUpdateHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.proxy.ProxyDistributor;
import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.infra.message.entities.JaxbUpdateAlertsInstanceSettingsResponce;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Hashtable;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;

public class InstanceSettingsUpdateHandler extends AlertsGUIRequestUpdateHandler {

    /**
     * Only this exact string counts as a requested connection; any other value of is_alerts or
     * is_snmp requests the disconnected state.
     */
    private static final String TRUE = "true";
    /**
     * Column read by isConnected from each connection-state query.
     */
    private static final String CONNECTED = "CONNECTED";
    
    @Override
    public boolean userHasPermission() throws PssInternalException {
        // Unlike the SNMP settings handler, this check is per instance: execute permission on the
        // given instance_id.
        String instanceId = getRequestElement()
                        .getAttributeValue("instance_id");
        return AlertsSettingsPermissionsVerifier
                        .userHasAdministrativeInstanceExecutePermission(
                                        getUserId(), instanceId);
    }

    
    /**
     * Check db query result for 'connected' property
     * 
     * @return
     *              true if the query result for that property is positive
     */
    private boolean isConnected(I3DbQuery query) throws PssInternalException {
        // Reads only the first row and takes its CONNECTED column as an integer count: "2" gives
        // true, "0" gives false. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        query.skipToNextRow();
        String connected = query.getCurrentRowColumnValue(CONNECTED);
        if (Integer.parseInt(connected) > 0)
            return true;
        return false;
    }
    
    /**
     * Absorb update request.
     * 
     * @param responseRowset
     *            the response rowset
     * 
     * @throws PssInternalException
     *             the infra exception
     */
    @Override
    public void absorb(JaxbRowset responseRowset) throws PssInternalException {
        String instanceId = getRequestElement().getAttributeValue("instance_id");
        String isAlerts = getRequestElement().getAttributeValue("is_alerts");
        String isSnmp = getRequestElement().getAttributeValue("is_snmp");
        String defaultMail = getRequestElement().getAttributeValue("default_mail");
        
        // One parameter table, holding INSTANCE_ID and DEFAULT_MAIL, is shared by every query in
        // absorb.
        Hashtable<String,String> parameters = new Hashtable<String,String>();
        parameters.put("INSTANCE_ID", instanceId);
        parameters.put("DEFAULT_MAIL", defaultMail);
        
        boolean instanceConnectedToAlerts = false;
        boolean instanceConnectedToSNMP = false;
        boolean connectInstanceToAlerts = false;
        boolean connectInstanceToSNMP = false;
        
        if (isAlerts.equals(TRUE))
            connectInstanceToAlerts = true;
        if (isSnmp.equals(TRUE))
            connectInstanceToSNMP = true;
        
        @SuppressWarnings("unchecked")
        List<Attribute> attributes = 
                        XmlUtility.getAttributeList((List<Attribute>) 
                                        getRequestElement().getAttributes());
        // Adds a sync_needed attribute valued "false" to the attribute list obtained from the
        // request element; the alerts branch below sets sync_needed to "true" on the request
        // element itself.
        Attribute syncNeededAttribute = new Attribute("sync_needed", "false");
        attributes.add(syncNeededAttribute);
               
        I3DbQuery query = new I3DbQuery(
                "GetIsAlertsConnectedToInstance", "in_alerts_settings.xml", 
                parameters);
        // The current states are read before any change, so they are compared with the requested
        // states below.
        instanceConnectedToAlerts = isConnected(query);
        
        query = new I3DbQuery(
                        "GetIsSnmpConnectedToInstance", "in_alerts_settings.xml", 
                        parameters);
        instanceConnectedToSNMP =  isConnected(query);
       
        // Acts only when the state differs: for example, a request of true on an instance
        // currently reporting 0 takes the connect path, while true on a connected instance does
        // nothing here.
        if (connectInstanceToAlerts != instanceConnectedToAlerts) {
            if (connectInstanceToAlerts) {
                query = new I3DbQuery(
                                "GetIsPointConnectedToInstanceServer", "in_alerts_settings.xml", 
                                parameters);
                // Without a connected point the update stops by throwing InfraException 2137,
                // after logging a warning. The connect query, the SNMP step and the default mail
                // update are then skipped.
                if (!isConnected(query)) {
                    Utils.getLogger().warning("1002955", 
                                    "No InformPoint agent is installed to sample the instance", new Object[0]);
                    throw new InfraException(2137, "missing point");
                }
                query = new I3DbQuery("ConnectInstanceToAlerts", "in_alerts_settings.xml",
                                parameters);
            }
            else {
                // A disconnect is followed by removal of the instance's specific settings, its
                // actions and its nodes, in that order.
                query = new I3DbQuery("DisconnectInstanceFromAlerts", "in_alerts_settings.xml",
                                parameters);
                query = new I3DbQuery("deleteInstanceSpecificSettings", "in_alerts_settings.xml",
                                parameters);
                query = new I3DbQuery("deleteInstanceSpecificActions", "in_alerts_settings.xml",
                                parameters);
                query = new I3DbQuery("deleteInstanceNodes", "in_alerts_settings.xml",
                                parameters);
            }
            // Runs after either alerts branch: the proxy id found for the instance is parsed as an
            // int and synced, and the request element is marked with sync_needed "true".
            SyncProxy.syncToProxyStandard(Integer.parseInt(ProxyDistributor.getProxyIdByInstanceId(instanceId)));
            getRequestElement().setAttribute("sync_needed", "true");
        }
        // An SNMP change has no point check and no proxy sync.
        if (connectInstanceToSNMP != instanceConnectedToSNMP) {
            if (connectInstanceToSNMP) {
                query = new I3DbQuery("ConnectInstanceToSNMP", "in_alerts_settings.xml",
                                parameters);
            }
            else {
                query = new I3DbQuery("DisconnectInstanceFromSNMP", "in_alerts_settings.xml",
                                parameters);
            }
        }
        
        // Upsert of the default mail: if the update touches zero rows, meaning the instance has no
        // settings row yet, the insert query creates one with the same parameters.
        I3DbQuery updateAlertsSettingsQuery = new I3DbQuery("updateAlertsInstanceSettings", "in_alerts_settings.xml",
                        parameters);
        if (updateAlertsSettingsQuery.getAffectedRows() == 0) {
            query = new I3DbQuery("insertAlertsInstanceSettings", "in_alerts_settings.xml",
                            parameters);
        }        
    }

    @Override
    public void buildResponse(JaxbRowset responseRowset) {
        JaxbUpdateAlertsInstanceSettingsResponce row = new JaxbUpdateAlertsInstanceSettingsResponce();
        row.setUPDATEINSTANCESETTINGSRESPONSE("~137");
        row.setFilled("false");
        row.setRownum("0");
        responseRowset.getRow().add(row);
    }

    /**
     * Distribute request to the proxy of the instance
     * 
     * @throws PssInternalException
     *             the infra exception
     */
    @Override
    public void distributeToProxies() throws PssInternalException {
        String instanceId = getRequestElement()
                        .getAttributeValue("instance_id");
        // instance_id is parsed as an int, and only the proxy of that instance receives the
        // document.
        ProxyDistributor.distributeToProxyByInstanceId(Integer.parseInt(instanceId),
            prepareProxyRequestDocument());
    }


    /**
     * builds the document to be sent to the proxies
     * @return
     *              the document to be sent to the different proxies
     */
    @Override
    protected Document prepareProxyRequestDocument() {
        return prepareInitialProxyRequestDocument();
    }
}
