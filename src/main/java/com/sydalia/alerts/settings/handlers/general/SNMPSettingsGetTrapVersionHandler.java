/*
 * Builds the option list for an SNMP trap version selector: it reads the stored trap version from
 * the SNMP settings registry and adds two rows, "1" and "2", to the response. Only the row whose
 * value equals the stored one is marked default. Viewing requires administrative view permission.
 */
package com.sydalia.alerts.settings.handlers.general;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.registry.AlertsRegistry;
import com.sydalia.infra.message.entities.JaxbGetAlertsSNMPSettingsTrapVersion;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.exception.PssInternalException;

public class SNMPSettingsGetTrapVersionHandler extends AlertsGUIRequestGetHandler {

    @Override
    public boolean userHasPermission() throws PssInternalException {
        return AlertsSettingsPermissionsVerifier
                        .userHasAdministrativeViewPermission(getUserId());
    }

    @Override
    public void buildResponse(JaxbRowset responseRowset)
                    throws PssInternalException {
        // A stored value other than "1" or "2" leaves both rows with default "false".
        String trapVersion = AlertsRegistry.getSNMPSettings().getTrapVersion();

        JaxbGetAlertsSNMPSettingsTrapVersion row = new JaxbGetAlertsSNMPSettingsTrapVersion();
        row.setSNMPTRAPVERSION("1");
        if (trapVersion.equals("1"))
            row.setDefault("true");
        else
            row.setDefault("false");
        row.setFilled("false");
        // Both rows carry row number "0" and filled "false"; their order in the list, "1" then
        // "2", is the display order.
        row.setRownum("0");
        responseRowset.getRow().add(row);

        row = new JaxbGetAlertsSNMPSettingsTrapVersion();
        row.setSNMPTRAPVERSION("2");
        if (trapVersion.equals("2"))
            row.setDefault("true");
        else
            row.setDefault("false");
        row.setFilled("false");
        row.setRownum("0");
        responseRowset.getRow().add(row);
    }
}
