/*
 * Answers whether a role grants its first permission on every proxy resource. The answer is the
 * text of one all-selected element added to the response, and it defaults to true whenever the
 * check cannot be made.
 */
package com.sydalia.infra.roles.requests.roles;

import com.sydalia.infra.roles.core.Roles;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeProxy;
import com.sydalia.shared.util.roles.core.roles.Role;

import java.io.InputStream;

import org.jdom.Element;

/**
 * RequestGetRoleHasAllProxies returns whether the requested role has all the proxies.
 * <br>Returns true when the role is not found or does not match the requested scope.
 */
public class RequestGetRoleHasAllProxies implements InterfaceRequestXml {
    /** Request Type. */
    public static final String REQUEST_TYPE = "get-role-proxies-all-selected";

    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(Element, Element)
     */
    @Override
    public void doWork(final Element request, final Element response) throws Throwable {
        final Element permitted = new Element("all-selected");
        final int roleId = RequestsCommonData.getRoleId(request);
        final Role role = Roles.getInstance().getById(roleId);
        final String resourceType = RequestsCommonData.getScope(request, true);
        // The check runs only when the id resolves to a role, the string form of the role's
        // resource type equals the requested scope, and the role has at least one permission. Only
        // the first permission in the role's list is tested against the proxy resource type.
        if (role != null && role.getResourceType().toString().equals(resourceType) && role.getPermissions().size() > 0) {
            response.addContent(permitted.setText(Boolean.toString(
                    role.checkPermissionOnAllResources(role.getPermissions().getFirst(), ResourceTypeProxy.getInstance()))));
        } else {
            // Each other case answers true, such as an unknown id, a scope mismatch or a role with
            // an empty permission list.
            response.addContent(permitted.setText(Boolean.TRUE.toString()));
        }
    }

    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#getReturnedStream()
     */
    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
