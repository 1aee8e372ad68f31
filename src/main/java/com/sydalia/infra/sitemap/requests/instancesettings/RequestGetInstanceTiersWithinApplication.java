package com.sydalia.infra.sitemap.requests.instancesettings;

import com.sydalia.infra.sitemap.core.Application;
import com.sydalia.infra.sitemap.core.Applications;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

/**
 * Returns list of application tiers (= Focal and Sphere tiers relevant for the given instance) within a specific environment
 */
public class RequestGetInstanceTiersWithinApplication extends GuiApi {
    public static final String REQUEST_TYPE = "get-instance-apptiers-within-environment";

    @Override
    public void performRequest(Element rootRequest, Element rootResponse) throws Throwable {
        UiLanguage uiLanguage = new UiLanguage(rootRequest);
        int userId = XmlUtility.getChildTextMandatoryAsInt(rootRequest, "login-user-id");

        int instanceId = RequestsHelper.getInstanceId(rootRequest);

        //obtain the relevant environment (and its tiers) that can host this instance
        Applications allEnvironments = Applications.getStandard(userId, uiLanguage, UserPermissionsManager.ADMINISTRATE_VIEW);
        // The environment id comes from the request itself, while the instance id may come from a
        // cluster.
        int applicationId = Application.getId(rootRequest);
        // The environment is looked up among those the user may view, so an id outside that set
        // does not yield tiers.
        Application environment = allEnvironments.getEnvironment(applicationId, true);

        //return the tiers in that environment that are permitted to host this instance
        Element tiersXml = environment.getSuitableTiers(instanceId, uiLanguage);
        rootResponse.addContent(tiersXml);
    }
}
