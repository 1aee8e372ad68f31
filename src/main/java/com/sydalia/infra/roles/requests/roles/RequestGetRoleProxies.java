/*
 * Lists every known node as a row with its key, alias and a selected flag. The flag is true when
 * the proxy belongs to the role given by the request's id, and only when that role's resource type
 * matches the requested scope.
 */
package com.sydalia.infra.roles.requests.roles;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.roles.core.Roles;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.roles.Role;

import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * RequestGetRoleProxies.
 * <br>Request type: "get-role-proxies".
 * <br>"get-role-proxies" - Get proxies for role by its id.
 */
public class RequestGetRoleProxies implements InterfaceRequestXml {
    /** Request Type. */
    public static final String REQUEST_TYPE = "get-role-proxies";
        
    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(Element, Element)
     */
    @Override
    public void doWork(final  Element request, final Element response) throws Throwable {
        final List<DbProxy> allProxies = DbProxies.loadAll(true);
        // Stays empty when the role is missing or its scope does not match, so every row then
        // reports selected=false.
        Set<DbProxy> proxies = new HashSet<DbProxy>();
        final String resourceType = RequestsCommonData.getScope(request, true);
        final int roleId = RequestsCommonData.getRoleId(request);
        final Role role = Roles.getInstance().getById(roleId);
        if (role != null && role.getResourceType().toString().equals(resourceType)) {
            proxies = role.getProxies();
        }    

        final Element rowset = new Element("rowset");

        // Rows come from the full loaded list, not from the role's set, so nodes outside the role
        // still appear, just unselected.
        for (DbProxy proxy : allProxies) {

            final Element row = new Element("row");

            final Element proxyIdElement = new Element("node-id");
            proxyIdElement.addContent(proxy.getKey().toString());
            row.addContent(proxyIdElement);

            final Element proxyNameElement = new Element("node-name");
            proxyNameElement.addContent(proxy.getAlias());
            row.addContent(proxyNameElement);

            final Element proxySelectedElement = new Element("selected");
            // Membership is decided by the role's set contains method, which for hash-based sets
            // uses DbProxy's equals and hashCode.
            proxySelectedElement.addContent(Boolean.toString(proxies.contains(proxy)));
            row.addContent(proxySelectedElement);

            rowset.addContent(row);
        }
        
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
