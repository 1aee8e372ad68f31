/*
 * Updates the SCOM run flag from the run_scom attribute and forwards the request to all proxies
 * only when the flag changed. absorb always stores the incoming value and sets the distribution
 * flag. distributeToProxies acts on that flag, so absorb must run first. The response row carries
 * no status text, only filled and rownum.
 */
package com.sydalia.alerts.settings.handlers.general;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestUpdateHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.proxy.ProxyDistributor;
import com.sydalia.alerts.settings.registry.AlertsRegistry;
import com.sydalia.alerts.settings.registry.AlertsSCOMSettingsRegistry;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.infra.message.entities.JaxbUpdateAlertsSCOMSettingsResponce;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Document;

public class SCOMSettingsUpdateHandler extends AlertsGUIRequestUpdateHandler
{
    /**
     * Starts true; only an unchanged run flag seen in absorb clears it.
     */
    private boolean distributionToProxiesNeeded = true;

    @Override
    public boolean userHasPermission() throws PssInternalException
    {
        return AlertsSettingsPermissionsVerifier.userHasAdministrativeExecutePermission(getUserId());
    }

    @Override
    public void absorb(JaxbRowset responseRowset) throws PssInternalException
    {
        // Reset for each request, so a false from an earlier call on this instance does not carry
        // over.
        distributionToProxiesNeeded = true;
        String runSCOM = getRequestElement().getAttributeValue("run_scom");
        AlertsSCOMSettingsRegistry scomSettings = AlertsRegistry.getSCOMSettings();
        String runScomCurrent = scomSettings.getRunSCOM();
        // The strings are compared exactly: current "true" and incoming "true" skip distribution,
        // while "true" to "false" distributes.
        if (runScomCurrent.equals(runSCOM))
        {
            distributionToProxiesNeeded = false;
        }
        // The incoming value is stored on both paths, before the distribution check.
        scomSettings.setRunSCOM(runSCOM);
        if (!distributionToProxiesNeeded)
        {
            return;
        }
    }

    @Override
    public void buildResponse(JaxbRowset responseRowset) throws PssInternalException
    {
        JaxbUpdateAlertsSCOMSettingsResponce row = new JaxbUpdateAlertsSCOMSettingsResponce();
        row.setFilled("false");
        row.setRownum("0");
        responseRowset.getRow().add(row);
    }

    @Override
    public void distributeToProxies() throws PssInternalException
    {
        if (distributionToProxiesNeeded)
        {
            ProxyDistributor.distributeToAllProxies(prepareProxyRequestDocument(), true);
        }
    }

    @Override
    protected Document prepareProxyRequestDocument()
    {
        // Proxies receive the initial proxy document with no added attributes.
        return prepareInitialProxyRequestDocument();
    }
}
