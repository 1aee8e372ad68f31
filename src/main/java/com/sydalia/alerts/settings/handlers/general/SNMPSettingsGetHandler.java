/*
 * Returns the stored SNMP settings, the run flag, port, trap port and trap host, as a single row.
 * Each value is read from AlertsRegistry when the response is built. Requires administrative view
 * permission.
 */
package com.sydalia.alerts.settings.handlers.general;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.registry.AlertsRegistry;
import com.sydalia.infra.message.entities.JaxbGetAlertsSNMPSettings;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.exception.PssInternalException;

public class SNMPSettingsGetHandler extends AlertsGUIRequestGetHandler
{
    @Override
    public boolean userHasPermission() throws PssInternalException
    {
        return AlertsSettingsPermissionsVerifier.userHasAdministrativeViewPermission(getUserId());
    }

    @Override
    public void buildResponse(JaxbRowset responseRowset) throws PssInternalException
    {
        JaxbGetAlertsSNMPSettings alertsSNMPSettings = new JaxbGetAlertsSNMPSettings();
        // Each getter call fetches the SNMP settings from the registry again; no local reference
        // is kept between fields.
        alertsSNMPSettings.setRUNSNMP(AlertsRegistry.getSNMPSettings().getRunSNMP());
        alertsSNMPSettings.setSNMPPORT(AlertsRegistry.getSNMPSettings().getPort());
        alertsSNMPSettings.setSNMPTRAPPORT(AlertsRegistry.getSNMPSettings().getTrapPort());
        alertsSNMPSettings.setSNMPTRAPHOST(AlertsRegistry.getSNMPSettings().getTrapHost());
        alertsSNMPSettings.setFilled("false");
        // Filled "false" and row 0 follow the single-row layout shared by the other get handlers
        // in this package.
        alertsSNMPSettings.setRownum("0");
        responseRowset.getRow().add(alertsSNMPSettings);
    }
}
