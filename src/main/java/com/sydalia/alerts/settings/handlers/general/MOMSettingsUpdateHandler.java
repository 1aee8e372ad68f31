/*
 * Updates the MOM integration settings from request attributes, registers them through
 * MomIntegrationManager and maps the registration result to a response error code. absorb always
 * stores the run flag, then returns early when the integration is off or nothing changed.
 * Otherwise it stores the server, username, domain and re-encrypted password before registering.
 * The distribution flag it sets decides whether distributeToProxies sends the request on.
 * prepareProxyRequestDocument adds the stored password and registration details for the proxies.
 * Requires administrative execute permission.
 */
package com.sydalia.alerts.settings.handlers.general;

import com.sydalia.alerts.settings.handlers.AlertsGUIRequestUpdateHandler;
import com.sydalia.alerts.settings.integrations.mom.MomIntegrationManager;
import com.sydalia.alerts.settings.integrations.mom.MomStatus;
import com.sydalia.alerts.settings.permissions.AlertsSettingsPermissionsVerifier;
import com.sydalia.alerts.settings.proxy.ProxyDistributor;
import com.sydalia.alerts.settings.registry.AlertsMOMSettingsRegistry;
import com.sydalia.alerts.settings.registry.AlertsRegistry;
import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.infra.message.entities.JaxbUpdateAlertsMOMSettingsResponce;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

public class MOMSettingsUpdateHandler extends AlertsGUIRequestUpdateHandler
{
    private static Logger logger = Utils.getLogger();
    /**
     * Starts true; absorb clears it only when the run flag is unchanged and is either "false" or
     * comes with all connection fields equal to the stored ones.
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
        distributionToProxiesNeeded = true;
        String runMOM = getRequestElement().getAttributeValue("run_mom");
        String domain = getRequestElement().getAttributeValue("mom_domain");
        String username = getRequestElement().getAttributeValue("mom_user_name");
        String server = getRequestElement().getAttributeValue("mom_server");
        String password = getRequestElement().getAttributeValue("mom_user_password");

        AlertsMOMSettingsRegistry momSettings = AlertsRegistry.getMOMSettings();
        String runMomCurrent = momSettings.getRunMOM();
        // Worked cases: current "true" and incoming "true" with identical fields gives no
        // distribution; current "false" and incoming "true" distributes even if the fields match;
        // incoming "false" after "true" distributes, so proxies also receive the switch-off.
        if (runMomCurrent.equals(runMOM))
        {
            if (runMOM.equals("false"))
            {
                distributionToProxiesNeeded = false;
            }
            else if (!momSettings.isDifferentFrom(server, domain, username, password))
            {
                distributionToProxiesNeeded = false;
            }
        }

        // The run flag is stored before the early return, so turning the integration off takes
        // effect while the connection fields are left as they were.
        momSettings.setRunMOM(runMOM);

        if (runMOM.equals("false") || !distributionToProxiesNeeded)
        {
            return;
        }

        momSettings.setServer(server);
        momSettings.setUsername(username);
        momSettings.setDomain(domain);

        // The password arrives encrypted; decrypt it and store it re-encrypted
        String clearText = new I3Encrypt().decrypt(password);
        String encryptedPassword = "";
        try
        {
            encryptedPassword = new I3Encrypt().encrypt(clearText);
        } 
        catch (InfraException ee)
        {
            // A failure here sets error code 2152 and is logged, and processing still continues on
            // to registration.
            setResponseErrorCode(responseRowset, 2152);
            logger.severe("1002956", ee);
        }
        momSettings.setPassword(encryptedPassword);

        MomIntegrationManager momManager = MomIntegrationManager.getInstance("PF");
        // setRegistration returns a numeric status. Its group picks the error code, and the
        // connected group adds no error code at this step.
        int momStatus = momManager.setRegistration(momSettings);

        int momStatusGroup = MomStatus.getStatusGroup(momStatus);
        switch (momStatusGroup)
        {
            case MomStatus.GROUP_CONNECTED:
                break;
            case MomStatus.GROUP_FAIL_COMMUNICATION:
                setResponseErrorCode(responseRowset, 2151);
                break;
            case MomStatus.GROUP_FAIL_CONFIGURATION:
                // Within the configuration-failure group, two specific statuses have their own
                // codes; any other status falls back to 2152, the same code used for unrecognised
                // groups.
                if (momStatus == MomStatus.MOM_DUPLICATE_FORWARDEE)
                {
                    setResponseErrorCode(responseRowset, 2150);
                }
                else if (momStatus == MomStatus.MOM_INVALID_PASSWORD)
                {
                    setResponseErrorCode(responseRowset, 2153);
                }
                else
                {
                    setResponseErrorCode(responseRowset, 2152);
                }
                break;
            default:
                setResponseErrorCode(responseRowset, 2152);
        }
    }

    @Override
    public void buildResponse(JaxbRowset responseRowset) throws PssInternalException
    {
        JaxbUpdateAlertsMOMSettingsResponce row = new JaxbUpdateAlertsMOMSettingsResponce();
        row.setUPDATEMOMSETTINGSRESPONSE("~150");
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
        Document proxyRequestDocument = prepareInitialProxyRequestDocument();
        AlertsMOMSettingsRegistry momSettings = AlertsRegistry.getMOMSettings();

        Element request = proxyRequestDocument.getRootElement().getChild("request");
        // setAttribute replaces any mom_user_password already on the request element with the
        // password held in the registry.
        request.setAttribute("mom_user_password", momSettings.getPassword());
        // Registration details from the registry go to the proxies as extra attributes; the
        // numeric ones are converted with String.valueOf.
        Attribute forwardeeName = new Attribute("forwardee-name", momSettings.getForwardeeName());
        Attribute port = new Attribute("port", momSettings.getPort());
        Attribute guid = new Attribute("guid", momSettings.getGuid());
        Attribute status = new Attribute("status", String.valueOf(momSettings.getStatus()));
        Attribute ruleGuid = new Attribute("rule-guid", momSettings.getRuleGuid());
        Attribute registrationTimeout = new Attribute("registration-timeout", String.valueOf(momSettings.getRegistrationTimeout()));
        // The attributes are appended to the list returned over the request element's attributes,
        // and that list is not set back. They reach the document only if the list is backed by the
        // element.
        List<Attribute> attributes = XmlUtility.getAttributeList(request.getAttributes());
        attributes.add(forwardeeName);
        attributes.add(port);
        attributes.add(guid);
        attributes.add(status);
        attributes.add(ruleGuid);
        attributes.add(registrationTimeout);
        
        return proxyRequestDocument;
    }
}
