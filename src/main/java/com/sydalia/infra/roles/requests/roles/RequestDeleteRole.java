/*
 * Handles the delete-role request by reading the logged-in user and a role id from the request and
 * passing both to the Roles singleton's deleteRole. The response element is left unchanged.
 */
package com.sydalia.infra.roles.requests.roles;

import com.sydalia.infra.roles.core.Roles;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.users.User;

import java.io.InputStream;

import org.jdom.Element;

/**
 * RequestDeleteRole.
 * <br>Request type: "delete-role".
 * <br>"delete-role" - Delete role by its id.
 */
public class RequestDeleteRole implements InterfaceRequestXml {
    /** Request Type. */
    public static final String REQUEST_TYPE = "delete-role";
            
    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(Element, Element)
     */
    @Override
    public void doWork(final Element request, final Element response) throws Throwable {
        final User loginUser = RequestsCommonData.getUserLoggedIn(request);
        final int roleId = RequestsCommonData.getRoleId(request);
        // The constant true is passed through unchanged; its meaning is set inside
        // Roles.deleteRole.
        Roles.getInstance().deleteRole(roleId, loginUser, true);
    }
    
    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#getReturnedStream()
     */
    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
