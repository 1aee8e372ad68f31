package com.sydalia.infra.sitemap.requests.instancesettings;

import com.sydalia.infra.setup.core.entities.EntityInstance;
import com.sydalia.infra.sitemap.core.Applications;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

/**
 * Returns the list of application tiers (= Focal and Sphere tiers relevant for the given instance)
 */
public class RequestGetInstanceTiers extends GuiApi {
    public static final String REQUEST_TYPE = "get-instance-apptiers";

    @Override
    public void performRequest(Element rootRequest, Element rootResponse) throws Throwable {
        UiLanguage uiLanguage = new UiLanguage(rootRequest);
        int userId = XmlUtility.getChildTextMandatoryAsInt(rootRequest, "login-user-id");

        int instanceId = RequestsHelper.getInstanceId(rootRequest);
        // The instance must exist, and copying or moving it must be allowed, before any
        // environment is loaded; either check throws and ends the request.
        EntityInstance.verifyInstanceExists(instanceId, true, false);
        Applications.verifyInstanceCopyMoveAllowed(instanceId);

        //obtain the eligible environments (and their respective tiers) that can host this instance
        Applications allEnvironments = Applications.getStandard(userId,uiLanguage, UserPermissionsManager.ADMINISTRATE_VIEW);
        // An empty list means the user has view permission on no environment, so this is reported
        // as a permission error instead of an empty answer.
        if (allEnvironments.getEnvironmentsList().isEmpty()) {
            throw new InfraException(17859, "no permissions");
        }

        //return the tiers in those environments that are permitted to host this instance
        Element tiersXml = allEnvironments.getInstanceApplicationsTiers(instanceId,uiLanguage);
        rootResponse.addContent(tiersXml);
    }
}
