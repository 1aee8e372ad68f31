/*
 * Answers a get request for the historical time period. It reads the value from the shared general
 * settings in AlertsRegistry and returns it as a single response row, once the requesting user
 * passes a view-permission check.
 */
package com.sydalia.alerts.settings.handlers.general;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.registry.AlertsRegistry;
import com.sydalia.infra.message.entities.JaxbGetAlertsGeneralSettingsHistoricalPeriod;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.exception.PssInternalException;

public class GeneralSettingsGetHistoricalPeriodHandler extends AlertsGUIRequestGetHandler
{
    @Override
    public boolean userHasPermission() throws PssInternalException
    {
        // Reading the period needs only administrative view permission, whereas
        // GeneralSettingsUpdateHandler requires execute permission to change it.
        return AlertsSettingsPermissionsVerifier.userHasAdministrativeViewPermission(getUserId());
    }

    @Override
    public void buildResponse(JaxbRowset responseRowset) throws PssInternalException
    {
        JaxbGetAlertsGeneralSettingsHistoricalPeriod alertsGeneralSettings = new JaxbGetAlertsGeneralSettingsHistoricalPeriod();
        alertsGeneralSettings.setHISTORICALTIMEPERIOD(AlertsRegistry.getGeneralSettings().getHistoricalTimePeriod());
        alertsGeneralSettings.setFilled("false");
        // Row number 0, because exactly one row is added to the rowset.
        alertsGeneralSettings.setRownum("0");
        responseRowset.getRow().add(alertsGeneralSettings);
    }
}
