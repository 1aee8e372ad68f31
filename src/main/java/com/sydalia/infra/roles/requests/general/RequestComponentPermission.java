package com.sydalia.infra.roles.requests.general;

import com.sydalia.infra.roles.core.SystemPermissionComponents;
import com.sydalia.infra.roles.core.component.I3PermissionComponent;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.infra.roles.requests.users.RequestCheckUserPermission;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.users.User;

import java.io.InputStream;

import org.jdom.Element;

/**
 * RequestComponentPermission.
 * <br>Request type: "component-permission".
 * <br>"component-permission" - Tells whether the login user may use the permission component
 * named by "component-type" and "component-id". An unknown component is not permitted.
 */
public class RequestComponentPermission implements InterfaceRequestXml {
    /** Request Type. */
    public static final String REQUEST_TYPE = "component-permission";

    @Override
    public void doWork(final Element request, final Element response) throws Throwable {
        final User user = RequestsCommonData.getUserLoggedIn(request);
        final I3PermissionComponent component = SystemPermissionComponents.getComponent(request);
        boolean permitted = false;
        if (component != null) {
            permitted = component.permittedToUserByPermissionAndContext(user);
        }
        response.addContent(new Element(RequestCheckUserPermission.HAS_PERMISSION_PARAMETER).setText(Boolean.toString(permitted)));
    }

    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
