/*
 * Reports the current MOM integration settings as one row: run flag, domain, username, server and
 * a status value, with the password field always sent empty. The status is first set to the
 * numeric registry status. It is then replaced by a fixed display code chosen from the run flag
 * and from the group that MomStatus.getStatusGroup returns. Requires administrative view
 * permission.
 */
package com.sydalia.alerts.settings.handlers.general;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestGetHandler;
import com.sydalia.alerts.settings.integrations.mom.MomStatus;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.registry.AlertsRegistry;
import com.sydalia.infra.message.entities.JaxbGetAlertsMOMSettings;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.exception.PssInternalException;

public class MOMSettingsGetHandler extends AlertsGUIRequestGetHandler
{
    @Override
    public boolean userHasPermission() throws PssInternalException
    {
        return AlertsSettingsPermissionsVerifier.userHasAdministrativeViewPermission(getUserId());
    }

    @Override
    public void buildResponse(JaxbRowset responseRowset) throws PssInternalException
    {
        JaxbGetAlertsMOMSettings alertsMOMSettings = new JaxbGetAlertsMOMSettings();
        alertsMOMSettings.setRUNMOM(AlertsRegistry.getMOMSettings().getRunMOM());
        alertsMOMSettings.setMOMDOMAIN(AlertsRegistry.getMOMSettings().getDomain());
        alertsMOMSettings.setMOMSTATUS(String.valueOf(AlertsRegistry.getMOMSettings().getStatus()));
        alertsMOMSettings.setMOMUSERNAME(AlertsRegistry.getMOMSettings().getUsername());
        // The stored password is never returned; the client always receives an empty string.
        alertsMOMSettings.setMOMUSERPASSWORD("");
        alertsMOMSettings.setMOMSERVER(AlertsRegistry.getMOMSettings().getServer());

        // A run flag of "false" or a MOM_NONE status takes precedence, so in those cases the group
        // of the stored status is never consulted.
        if (AlertsRegistry.getMOMSettings().getRunMOM().equals("false") || AlertsRegistry.getMOMSettings().getStatus() == MomStatus.MOM_NONE)
        {
            alertsMOMSettings.setMOMSTATUS("~253");
        }
        else
        {
            // Each status maps to one group, and each of the four groups handled below gets its
            // own fixed code.
            int momStatusGroup = MomStatus.getStatusGroup(AlertsRegistry.getMOMSettings().getStatus());
            switch (momStatusGroup)
            {
                case MomStatus.GROUP_CONNECTED:
                    alertsMOMSettings.setMOMSTATUS("~250");
                    break;
                case MomStatus.GROUP_FAIL_COMMUNICATION:
                    alertsMOMSettings.setMOMSTATUS("~251");
                    break;
                case MomStatus.GROUP_FAIL_GENERAL:
                    alertsMOMSettings.setMOMSTATUS("~252");
                    break;
                case MomStatus.GROUP_FAIL_CONFIGURATION:
                    alertsMOMSettings.setMOMSTATUS("~254");
                    break;
                // For any other group the numeric status set above stays as the reported value.
                default:
                    break;
            }
        }

        alertsMOMSettings.setFilled("false");
        alertsMOMSettings.setRownum("0");
        responseRowset.getRow().add(alertsMOMSettings);
    }
}
