/*
 * Applies an SNMP settings update. absorb reads six attributes from the request element and
 * compares them with the registry's stored SNMP settings. Only when isDifferentFrom reports a
 * change does it write all six values into the registry. The distributionToProxiesNeeded flag
 * carries that outcome from absorb to distributeToProxies, which sends the initial proxy request
 * document to all proxies only while the flag is true. buildResponse adds one fixed response row.
 * Updating requires administrative execute permission.
 */
package com.sydalia.alerts.settings.handlers.general;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestUpdateHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.proxy.ProxyDistributor;
import com.sydalia.alerts.settings.registry.AlertsRegistry;
import com.sydalia.alerts.settings.registry.AlertsSNMPSettingsRegistry;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.infra.message.entities.JaxbUpdateAlertsSNMPSettingsResponce;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Document;

public class SNMPSettingsUpdateHandler extends AlertsGUIRequestUpdateHandler {

    /**
     * Starts true, so distributeToProxies sends unless an absorb call has found no change.
     */
    private boolean distributionToProxiesNeeded = true;

    @Override
    public boolean userHasPermission() throws PssInternalException {
        return AlertsSettingsPermissionsVerifier
                        .userHasAdministrativeExecutePermission(getUserId());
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
        // Reset on each call, so a false left by an earlier unchanged request on this handler does
        // not suppress distribution for a later changed one.
        distributionToProxiesNeeded = true;

        String runSNMP = getRequestElement().getAttributeValue("run_snmp");
        String port = getRequestElement().getAttributeValue("snmp_port");
        String version = getRequestElement().getAttributeValue("snmp_version");
        String trapPort = getRequestElement().getAttributeValue(
                        "snmp_trap_port");
        String trapVersion = getRequestElement().getAttributeValue(
                        "snmp_trap_version");
        String trapHost = getRequestElement().getAttributeValue(
                        "snmp_trap_host");

        AlertsSNMPSettingsRegistry snmpRegistry = AlertsRegistry
                        .getSNMPSettings();

        // When the registry reports no difference, it returns before any setter runs, so the
        // registry is untouched and proxies are not contacted.
        if (!snmpRegistry.isDifferentFrom(runSNMP, port, version, trapPort,
                        trapVersion, trapHost)) {
            distributionToProxiesNeeded = false; // no need to distribute this
                                                 // action if nothing was changed
            return;
        }

        // update SNMP settings
        snmpRegistry.setRunSNMP(runSNMP);
        // The values are passed as read from the request, so an attribute absent from the request
        // is passed as null.
        snmpRegistry.setPort(port);
        snmpRegistry.setVersion(version);
        snmpRegistry.setTrapPort(trapPort);
        snmpRegistry.setTrapVersion(trapVersion);
        snmpRegistry.setTrapHost(trapHost);
    }

    @Override
    public void buildResponse(JaxbRowset responseRowset)
                    throws PssInternalException {
        JaxbUpdateAlertsSNMPSettingsResponce row = new JaxbUpdateAlertsSNMPSettingsResponce();
        row.setUPDATESNMPSETTINGSRESPONSE("~150");
        row.setFilled("false");
        row.setRownum("0");
        responseRowset.getRow().add(row);
    }

    /**
     * Distribute request to all proxies
     * 
     * @throws PssInternalException
     *             the infra exception
     */
    @Override
    public void distributeToProxies() throws PssInternalException {
        // The flag reflects the last absorb call, so absorb has to run before this for the check
        // to describe the current request.
        if (distributionToProxiesNeeded) {
            ProxyDistributor.distributeToAllProxies(
                            prepareProxyRequestDocument(), true);            
        }
    }

    /**
     * builds the document to be sent to the proxies
     * @return
     *              the document to be sent to the different proxies
     */
    @Override
    protected Document prepareProxyRequestDocument() {
        // Proxies receive the same initial request document, built from the incoming request, with
        // nothing SNMP-specific added here.
        return prepareInitialProxyRequestDocument();
    }
}
