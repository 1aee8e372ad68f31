/*
 * Returns the stored SCOM run flag as a single row, read from AlertsRegistry when the response is
 * built. Requires administrative view permission.
 */
package com.sydalia.alerts.settings.handlers.general;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.registry.AlertsRegistry;
import com.sydalia.infra.message.entities.JaxbGetAlertsSCOMSettings;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.exception.PssInternalException;

public class SCOMSettingsGetHandler extends AlertsGUIRequestGetHandler
{
    @Override
    public boolean userHasPermission() throws PssInternalException
    {
        // Reading needs view permission, while SCOMSettingsUpdateHandler needs execute permission.
        return AlertsSettingsPermissionsVerifier.userHasAdministrativeViewPermission(getUserId());
    }

    @Override
    public void buildResponse(JaxbRowset responseRowset) throws PssInternalException
    {
        JaxbGetAlertsSCOMSettings alertsSCOMSettings = new JaxbGetAlertsSCOMSettings();
        // Only the run flag is reported; unlike the MOM and mail handlers, no other fields are
        // sent.
        alertsSCOMSettings.setRUNSCOM(AlertsRegistry.getSCOMSettings().getRunSCOM());
        alertsSCOMSettings.setFilled("false");
        // Row 0, because this is the only row added.
        alertsSCOMSettings.setRownum("0");
        responseRowset.getRow().add(alertsSCOMSettings);
    }
}
