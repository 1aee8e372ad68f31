/*
 * Applies an edit to an existing role. The logged-in user, role id, name, scope, permissions,
 * resources and database proxies (nodes) are all read from the request and handed together to
 * Roles.updateRole, which does the work; the response stays empty.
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

public class RequestUpdateRole implements InterfaceRequestXml {

	public static final String REQUEST_TYPE = "set-role-details";

	public void doWork(Element request, Element response) throws Throwable {

		User user = RequestsCommonData.getUserLoggedIn(request);
		
		String roleName = RequestsCommonData.getRoleName(request);
		String roleScope = RequestsCommonData.getScope(request, true);
		
		int roleId = RequestsCommonData.getRoleId(request);
		
		// All three lists are parsed before updateRole runs, so a request that fails to parse
		// throws before any change to the role is attempted.
		List<Permission> permissions = RequestsCommonData.getPermissions(request);
		List<Resource<?>> resources = RequestsCommonData.getResources(request);
		List<DbProxy> proxies = RequestsCommonData.getNodes(request);

		Roles.getInstance().updateRole(roleId, roleName, roleScope, permissions, resources, proxies, user);
	}

	public InputStream getReturnedStream() throws Throwable {
		return null;
	}	
}
