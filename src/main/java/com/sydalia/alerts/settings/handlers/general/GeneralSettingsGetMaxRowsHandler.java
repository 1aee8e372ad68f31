/*
 * Builds the list of choices for the maximum number of rows to retrieve. It adds one row per value
 * in a fixed list and marks as default the row whose value matches the stored general setting.
 * Requires administrative view permission.
 */
package com.sydalia.alerts.settings.handlers.general;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.registry.AlertsRegistry;
import com.sydalia.infra.message.entities.JaxbGetAlertsGeneralSettingsMaxRows;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;

public class GeneralSettingsGetMaxRowsHandler extends AlertsGUIRequestGetHandler
{
    @Override
    public boolean userHasPermission() throws PssInternalException
    {
        return AlertsSettingsPermissionsVerifier.userHasAdministrativeViewPermission(getUserId());
    }

    @Override
    public void buildResponse(JaxbRowset responseRowset) throws PssInternalException
    {
        List<JaxbRow> rows = responseRowset.getRow();
        String maxRows = AlertsRegistry.getGeneralSettings().getMaxRowsToRetrieve();
        // The stored setting is matched by exact string equality, so a stored value that is not in
        // this list, for example "50", leaves every row with default "false".
        String[] values = {"20", "40", "60", "70", "80", "100", "120", "140", "160", "180", "200"};
        int valuesCounter = 0;
        for (; valuesCounter < values.length; valuesCounter++)
        {
            JaxbGetAlertsGeneralSettingsMaxRows row = new JaxbGetAlertsGeneralSettingsMaxRows();
            row.setMAXROWSTORETRIEVE(values[valuesCounter]);
            if (maxRows.equals(values[valuesCounter]))
            {
                row.setDefault("true");
            } 
            else
            {
                row.setDefault("false");
            }
            row.setFilled("false");
            // Row numbers follow the array index, so "20" is row 0 and "200" is row 10.
            row.setRownum(String.valueOf(valuesCounter));
            rows.add(row);
        }
    }
}
