/*
 * Handles the add-new-role request by reading the role name, scope, logged-in user, permissions,
 * resources and nodes from the request element. It passes all of them in one call to the Roles
 * singleton's addNewRole. Nothing is added to the response element, and no stream is returned.
 */
package com.sydalia.infra.roles.requests.roles;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.roles.core.Roles;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.users.User;

import java.io.InputStream;
import java.util.List;

import org.jdom.Element;

/**
 * RequestAddNewRole.
 * <br>Request type: "add-new-role".
 * <br>"add-new-role" - Add new role.
 */
public class RequestAddNewRole implements InterfaceRequestXml {
    /** Request Type. */
    public static final String REQUEST_TYPE = "add-new-role";
            
    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(Element, Element)
     */
    @Override
    public void doWork(final Element request, final Element response) throws Throwable {
        final String roleName = RequestsCommonData.getRoleName(request);
        final String resourceType = RequestsCommonData.getScope(request, true);

        final User loginUser = RequestsCommonData.getUserLoggedIn(request);
        final List<Permission> permissions = RequestsCommonData.getPermissions(request);
        final List<Resource<?>> resources = RequestsCommonData.getResources(request);
        final List<DbProxy> proxies = RequestsCommonData.getNodes(request);
        
        // Every value is read before this call, so if reading any part of the request throws,
        // Roles is never called and no partial role is created.
        Roles.getInstance().addNewRole(roleName, resourceType, permissions, resources, proxies, loginUser);
    }
    
    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#getReturnedStream()
     */
    @Override
    public InputStream getReturnedStream() throws Throwable {
        // Returns null because this request produces no stream output.
        return null;
    }
}
