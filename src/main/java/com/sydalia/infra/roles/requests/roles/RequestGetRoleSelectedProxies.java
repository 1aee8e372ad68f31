/*
 * Reports which nodes a role spans and how often each occurs. It returns a single row whose
 * node-name holds entries of the form alias$count separated by commas. The counts come from the
 * role's full proxy list, and only when the role exists and its resource type matches the
 * requested scope. Otherwise the string is empty.
 */
package com.sydalia.infra.roles.requests.roles;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.roles.core.Roles;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.roles.Role;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * RequestGetRoleSelectedProxies.
 * <br>Request type: "get-role-selected-proxies".
 * <br>"get-role-selected-proxies" - Get all selected proxies for role by its id.
 */
public class RequestGetRoleSelectedProxies implements InterfaceRequestXml {
    /** Request Type. */
    public static final String REQUEST_TYPE = "get-role-selected-proxies";
        
    /**
     * @see com.sydalia.shared.util.requests.InterfaceRequestXml#doWork(Element, Element)
     */
    @Override
    public void doWork(final Element request, final Element response) throws Throwable {
        List<DbProxy> proxies = new LinkedList<DbProxy>();
        final String resourceType = RequestsCommonData.getScope(request, true);
        final int roleId = RequestsCommonData.getRoleId(request);
        final Role role = Roles.getInstance().getById(roleId);
        if (role != null && role.getResourceType().toString().equals(resourceType)) {
            // The full list can repeat a proxy, which is why occurrences are tallied below rather
            // than collected into a set.
            proxies = role.getProxiesFullList();
        }    
        // Count how many times each proxy appears in the role
        Map<DbProxy, Integer> proxiesMap = new HashMap<DbProxy, Integer>();
        // HashMap keys rely on DbProxy's equals and hashCode, so proxies that are equal under
        // equals share a single count.
        for (DbProxy dbProxy : proxies) {
            Integer count = proxiesMap.get(dbProxy);
            if (count == null) {
                count = 0;
            }
            count++;
            proxiesMap.put(dbProxy, count);
        }
        StringBuffer proxiesNames = new StringBuffer();
        // Entries follow HashMap iteration order, which is not defined. For example, the list A,
        // A, B gives either "A$2,B$1" or "B$1,A$2".
        for (Map.Entry<DbProxy, Integer> entiry : proxiesMap.entrySet()) {
            if (proxiesNames.length() > 0) {
                proxiesNames.append(",");
            }
            // A comma is written only between entries, so there is no leading or trailing comma,
            // and an empty map gives an empty string.
            proxiesNames.append(entiry.getKey().getAlias()).append("$").append(entiry.getValue());
        }
        
        final Element rowset = new Element("rowset");

        final Element row = new Element("row");

        final Element proxsNamesElement = new Element("node-name");
        proxsNamesElement.addContent(proxiesNames.toString());
        row.addContent(proxsNamesElement);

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
