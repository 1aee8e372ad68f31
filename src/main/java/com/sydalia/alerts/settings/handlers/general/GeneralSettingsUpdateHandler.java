/*
 * Updates the general settings, the historical time period and the maximum rows, from request
 * attributes and passes the request on to all proxies when they changed. absorb decides whether
 * anything changed and records that in the distribution flag. distributeToProxies reads that flag,
 * so absorb has to run first for the current request. buildResponse adds a single row with a fixed
 * code whether or not anything changed. Requires administrative execute permission.
 */
package com.sydalia.alerts.settings.handlers.general;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestUpdateHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.proxy.ProxyDistributor;
import com.sydalia.alerts.settings.registry.AlertsGeneralSettingsRegistry;
import com.sydalia.alerts.settings.registry.AlertsRegistry;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.infra.message.entities.JaxbUpdateAlertsGeneralSettingsResponce;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Document;

public class GeneralSettingsUpdateHandler extends AlertsGUIRequestUpdateHandler
{
    /**
     * Starts true, so the request is distributed unless absorb finds the incoming values equal to
     * the stored ones.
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
        // The field is instance state, so it is reset here; otherwise a false left by an earlier
        // unchanged request on this instance would suppress distribution of a real change.
        distributionToProxiesNeeded = true;
        String historicalTimePeriod = getRequestElement().getAttributeValue("historical_time_period");
        String maxRowsToRetrieve = getRequestElement().getAttributeValue("max_rows_to_retrieve");
        AlertsGeneralSettingsRegistry generalRegistry = AlertsRegistry.getGeneralSettings();
        if (!generalRegistry.isDifferentFrom(historicalTimePeriod, maxRowsToRetrieve))
        {
            distributionToProxiesNeeded = false;
            return;
        }
        // Both values are written only when isDifferentFrom reports a difference; an unchanged
        // request returns above and leaves the registry untouched.
        AlertsRegistry.getGeneralSettings().setHistoricalTimePeriod(historicalTimePeriod);
        AlertsRegistry.getGeneralSettings().setMaxRowsToRetrieve(maxRowsToRetrieve);
    }

    @Override
    public void buildResponse(JaxbRowset responseRowset) throws PssInternalException
    {
        JaxbUpdateAlertsGeneralSettingsResponce row = new JaxbUpdateAlertsGeneralSettingsResponce();
        row.setUPDATEGENERALSETTINGSRESPONSE("~146");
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
        return prepareInitialProxyRequestDocument();
    }
}
