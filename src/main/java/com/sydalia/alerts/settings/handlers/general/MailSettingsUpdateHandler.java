/*
 * Updates the mail settings from request attributes and forwards the request to all proxies when
 * the values changed. absorb compares the three incoming values with the registry. It then either
 * stores all of them or clears the distribution flag. distributeToProxies reads that flag
 * afterwards, so absorb must run first. Requires administrative execute permission.
 */
package com.sydalia.alerts.settings.handlers.general;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestUpdateHandler;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.proxy.ProxyDistributor;
import com.sydalia.alerts.settings.registry.AlertsMailSettingsRegistry;
import com.sydalia.alerts.settings.registry.AlertsRegistry;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.infra.message.entities.JaxbUpdateAlertsMailSettingsResponce;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Document;

public class MailSettingsUpdateHandler extends AlertsGUIRequestUpdateHandler
{
    private boolean distributionToProxiesNeeded = true;

    @Override
    public boolean userHasPermission() throws PssInternalException
    {
        return AlertsSettingsPermissionsVerifier.userHasAdministrativeExecutePermission(getUserId());
    }

    @Override
    public void absorb(JaxbRowset responseRowset) throws PssInternalException
    {
        // Reset for each request, so a false left over from an earlier unchanged update on this
        // instance cannot suppress distribution of a real change.
        distributionToProxiesNeeded = true;
        String runMail = getRequestElement().getAttributeValue("run_mail");
        String mailServer = getRequestElement().getAttributeValue("mail_server");
        String emailFrom = getRequestElement().getAttributeValue("email_from");
        AlertsMailSettingsRegistry mailRegistry = AlertsRegistry.getMailSettings();
        // The run flag is passed to the comparison together with the server and sender. All three
        // are written only when isDifferentFrom reports a difference.
        if (!mailRegistry.isDifferentFrom(runMail, mailServer, emailFrom))
        {
            distributionToProxiesNeeded = false;
            return;
        }
        AlertsRegistry.getMailSettings().setRunMail(runMail);
        AlertsRegistry.getMailSettings().setMailServer(mailServer);
        AlertsRegistry.getMailSettings().setEmailFrom(emailFrom);
    }

    @Override
    public void buildResponse(JaxbRowset responseRowset) throws PssInternalException
    {
        JaxbUpdateAlertsMailSettingsResponce row = new JaxbUpdateAlertsMailSettingsResponce();
        // The response row carries the same fixed code whether or not anything changed.
        row.setUPDATEEMAILSETTINGSRESPONSE("~148");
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
        // Proxies receive the initial proxy document with no extra attributes, unlike in the MOM
        // update handler.
        return prepareInitialProxyRequestDocument();
    }
}
