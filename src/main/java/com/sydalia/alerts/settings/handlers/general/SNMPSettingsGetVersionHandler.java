/*
 * Builds the option list for an SNMP version selector: it reads the stored version from the SNMP
 * settings registry and adds two rows, "1" and "2", to the response. Only the row whose value
 * equals the stored version is marked default. Viewing requires administrative view permission.
 */
package com.sydalia.alerts.settings.handlers.general;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.registry.AlertsRegistry;
import com.sydalia.infra.message.entities.JaxbGetAlertsSNMPSettingsVersion;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.exception.PssInternalException;

public class SNMPSettingsGetVersionHandler extends AlertsGUIRequestGetHandler {

    @Override
    public boolean userHasPermission() throws PssInternalException {
        return AlertsSettingsPermissionsVerifier
                        .userHasAdministrativeViewPermission(getUserId());
    }

    @Override
    public void buildResponse(JaxbRowset responseRowset)
                    throws PssInternalException {
        // A stored version other than "1" or "2" leaves both rows with default "false".
        String version = AlertsRegistry.getSNMPSettings().getVersion();

        JaxbGetAlertsSNMPSettingsVersion row = new JaxbGetAlertsSNMPSettingsVersion();
        row.setSNMPVERSION("1");
        if (version.equals("1"))
            row.setDefault("true");
        else
            row.setDefault("false");
        row.setFilled("false");
        row.setRownum("0");
        responseRowset.getRow().add(row);

        row = new JaxbGetAlertsSNMPSettingsVersion();
        row.setSNMPVERSION("2");
        if (version.equals("2"))
            row.setDefault("true");
        else
            row.setDefault("false");
        row.setFilled("false");
        // Each row gets row number "0", and the rows are listed "1" then "2".
        row.setRownum("0");
        responseRowset.getRow().add(row);
    }
}
