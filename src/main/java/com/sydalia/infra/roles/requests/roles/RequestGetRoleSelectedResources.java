/*
 * Returns the keys of the resources selected in a role as one comma-separated string in a single
 * row's resource-id element. The string is empty when the role is missing, its resource type does
 * not match the requested scope, or it has no resources.
 */
package com.sydalia.infra.roles.requests.roles;

import com.sydalia.infra.roles.core.Roles;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.roles.Role;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/**
 * RequestGetRoleSelectedResources.
 * <br>Request type: "get-role-selected-resources".
 * <br>"get-role-selected-resources" - Get selected resources for role by its id.
 */
public class RequestGetRoleSelectedResources implements InterfaceRequestXml {
    /** Request Type. */
    public static final String REQUEST_TYPE = "get-role-selected-resources";
        
    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(Element, Element)
     */
    @Override
    public void doWork(final Element request, final Element response) throws Throwable {
        List<Resource<?>> resources = new LinkedList<Resource<?>>();
        final int roleId = RequestsCommonData.getRoleId(request);
        final String resourceType = RequestsCommonData.getScope(request, true);
        final Role role = Roles.getInstance().getById(roleId);
        // The role's resource type is compared as a string with the requested scope, so a mismatch
        // is answered the same way as an unknown id.
        if (role != null && role.getResourceType().toString().equals(resourceType)) {
            resources = role.getResources();
        }
        StringBuffer resourcesId = new StringBuffer();
        // Keys keep the role's list order, and a comma is added only before the second and later
        // keys. For example, keys 4 and 9 give "4,9".
        for (Resource<?> resource : resources) {
            if (resourcesId.length() > 0) {
                resourcesId.append(",");
            }
            resourcesId.append(resource.getKeyValue());
        }
        // The rowset always has exactly one row, even when the string is empty.
        final Element rowset = new Element("rowset");

        final Element row = new Element("row");

        final Element resourcesIdElement = new Element("resource-id");
        resourcesIdElement.addContent(resourcesId.toString());
        row.addContent(resourcesIdElement);

        rowset.addContent(row);
        
        response.addContent(rowset);
    }
    
    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#getReturnedStream()
     */
    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
