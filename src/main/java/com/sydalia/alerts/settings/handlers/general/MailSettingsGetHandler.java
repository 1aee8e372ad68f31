/*
 * Returns the stored mail settings, the run flag, mail server and sender address, as a single row
 * read from AlertsRegistry. Requires administrative view permission.
 */
package com.sydalia.alerts.settings.handlers.general;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.registry.AlertsRegistry;
import com.sydalia.infra.message.entities.JaxbGetAlertsMailSettings;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.exception.PssInternalException;

public class MailSettingsGetHandler extends AlertsGUIRequestGetHandler
{
    @Override
    public boolean userHasPermission() throws PssInternalException
    {
        return AlertsSettingsPermissionsVerifier.userHasAdministrativeViewPermission(getUserId());
    }

    @Override
    public void buildResponse(JaxbRowset responseRowset) throws PssInternalException
    {
        // Each field is read from AlertsRegistry.getMailSettings() when the response is built, so
        // the row reflects whatever MailSettingsUpdateHandler last stored.
        JaxbGetAlertsMailSettings alertsMailSettings = new JaxbGetAlertsMailSettings();
        alertsMailSettings.setRUNMAIL(AlertsRegistry.getMailSettings().getRunMail());
        alertsMailSettings.setMAILSERVER(AlertsRegistry.getMailSettings().getMailServer());
        alertsMailSettings.setEMAILFROM(AlertsRegistry.getMailSettings().getEmailFrom());
        alertsMailSettings.setFilled("false");
        // Rownum 0 and filled "false" follow the single-row pattern used by the other get
        // handlers.
        alertsMailSettings.setRownum("0");
        responseRowset.getRow().add(alertsMailSettings);
    }
}
