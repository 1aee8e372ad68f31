package com.sydalia.infra.roles.requests.general;

import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.infra.tree.core.TreeNodeRoot;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

/**
 * RequestExternalLogin.
 * <br>Request type: "external-login".
 * <br>"external-login" - The login of an external client (see ExternalLogin). Authenticates
 * "user-name" and "password" (encrypted); the response holds "user-authentication" and, when it is
 * true, "user-id" and, unless "authenticate-only", the "instances" the user may monitor.
 * With "check-i3-techonology-admin" the user must also administrate the I3 technology on all
 * proxies.
 */
public class RequestExternalLogin implements InterfaceRequestXml {
    /** Request Type. */
    public static final String REQUEST_TYPE = "external-login";

    public static final String AUTHENTICATE_ONLY_PARAMETER = "authenticate-only";
    public static final String CHECK_I3_TECHNOLOGY_ADMIN_PARAMETER = "check-i3-techonology-admin";

    @Override
    public void doWork(final Element request, final Element response) throws Throwable {
        final String userName = XmlUtility.getChildTextMandatory(request, RequestLocalLogin.USER_NAME_PARAMETER);
        final String password = XmlUtility.getChildTextMandatory(request, RequestLocalLogin.PASSWORD_PARAMETER);
        final boolean clientAuthenticated = Boolean.parseBoolean(request.getChildText(RequestLocalLogin.CLIENT_AUTHENTICATED_PARAMETER));
        final boolean authenticateOnly = Boolean.parseBoolean(request.getChildText(AUTHENTICATE_ONLY_PARAMETER));
        final boolean checkI3TechnologyAdmin = Boolean.parseBoolean(request.getChildText(CHECK_I3_TECHNOLOGY_ADMIN_PARAMETER));

        final User user = RequestLocalLogin.authenticate(userName, password, clientAuthenticated);
        response.addContent(new Element(RequestLocalLogin.USER_AUTHENTICATION_PARAMETER).setText(Boolean.toString(user != null)));
        if (user == null) {
            return;
        }

        if (checkI3TechnologyAdmin && !user.hasPermissionOnI3TechnologyAllProxies(UserPermissionsManager.ADMINISTRATE_EXECUTE)) {
            throw new InfraException(17859, "you do not have permission to perform this operation");
        }

        response.addContent(new Element(RequestLocalLogin.USER_ID_PARAMETER).setText(user.getKey().toString()));
        if (authenticateOnly) {
            return;
        }

        final Element instances = new Element("instances");
        final TreeNodeRoot root = new TreeNodeRoot(user.getKey(), UiLanguage.DEFAULT, UserPermissionsManager.MONITOR_VIEW);
        for (I3Instance instance : root.getInstances(true, false)) {
            instances.addContent(instance.toXml(I3Instance.INSTANCE));
        }
        response.addContent(instances);
    }

    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
