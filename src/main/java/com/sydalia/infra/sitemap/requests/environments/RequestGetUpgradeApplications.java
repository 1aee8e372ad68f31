/*
 * Serves get-upgrade-applications for the in-installer-online service by returning, as XML, the
 * applications that belong to the proxy the request came from.
 */
package com.sydalia.infra.sitemap.requests.environments;

import com.sydalia.infra.main.core.threads.MainRedirectedRequest;
import com.sydalia.infra.sitemap.core.Applications;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.ui.UiLanguage;

import org.jdom.Element;

public class RequestGetUpgradeApplications extends MainRedirectedRequest {

    public static final String REQUEST_TYPE = "get-upgrade-applications";

    @Override
    protected String getServiceId() {
        return "in-installer-online";
    }

    @Override
    protected String getRequestType() {
        return REQUEST_TYPE;
    }

    @Override
    protected void realDoWork(int sendingProxyId, Element request, Element response) throws PssInternalException {
        // The list is built with the permissions of the user named admin, so the result does not
        // depend on any caller's own rights.
        int adminUserId = Users.loadUserByName("admin", true).getKey();
        Applications applications = Applications.getStandard(adminUserId, UiLanguage.DEFAULT,
                UserPermissionsManager.MONITOR_VIEW);
        // The full list is narrowed to sendingProxyId's applications before being converted to
        // XML.
        applications = applications.getByProxy(sendingProxyId);
        response.addContent(applications.toXml());
    }

}
