package com.sydalia.infra.sitemap.requests.instancesettings;

import com.sydalia.infra.sitemap.core.Applications;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

/**
 * Sets list of application tiers (= Focal and Sphere tiers relevant for the given instance)
 */
public class RequestSetInstanceTiers extends GuiApi {
    public static final String REQUEST_TYPE = "set-instance-apptiers";

    @Override
    public void performRequest(Element rootRequest, Element rootResponse) throws Throwable {
        UiLanguage uiLanguage = new UiLanguage(rootRequest);
        int userId = XmlUtility.getChildTextMandatoryAsInt(rootRequest, "login-user-id");

        // Accepts either a cluster id or an instance id; see RequestsHelper.
        int instanceId = RequestsHelper.getInstanceId(rootRequest);

        //obtain the eligible environments (and their respective tiers) that can host this instance
        Applications allEnvironments = Applications.getStandard(userId,uiLanguage, UserPermissionsManager.ADMINISTRATE_VIEW);
        // The request element and this request object are passed on whole, so the tier list is
        // read and applied by Applications; environments outside the user's view are not in the
        // set.
        allEnvironments.setInstanceTiers(instanceId, rootRequest, this);
    }
}
