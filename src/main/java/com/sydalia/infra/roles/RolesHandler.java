/*
 * Registers the request types of the "in-roles" service by mapping each request name to the class
 * that serves it. The names cover login, cache clearing, user management and role management.
 * fillRequestsTable is the Handler override that fills this table, and it does so only through
 * addRequestType calls. The constructor adds nothing of its own, so the table's contents come
 * entirely from the list of registrations below.
 */
package com.sydalia.infra.roles;

import com.sydalia.infra.roles.requests.general.RequestClearCache;
import com.sydalia.infra.roles.requests.general.RequestComponentPermission;
import com.sydalia.infra.roles.requests.general.RequestExternalLogin;
import com.sydalia.infra.roles.requests.general.RequestLocalLogin;
import com.sydalia.infra.roles.requests.roles.RequestAddNewRole;
import com.sydalia.infra.roles.requests.roles.RequestDeleteRole;
import com.sydalia.infra.roles.requests.roles.RequestGetRoleHasAllProxies;
import com.sydalia.infra.roles.requests.roles.RequestGetRolePermissions;
import com.sydalia.infra.roles.requests.roles.RequestGetRoleProxies;
import com.sydalia.infra.roles.requests.roles.RequestGetRoleResources;
import com.sydalia.infra.roles.requests.roles.RequestGetRoleSelectedProxies;
import com.sydalia.infra.roles.requests.roles.RequestGetRoleSelectedResources;
import com.sydalia.infra.roles.requests.roles.RequestGetRoles;
import com.sydalia.infra.roles.requests.roles.RequestGetScopes;
import com.sydalia.infra.roles.requests.roles.RequestPermittedOnAllResources;
import com.sydalia.infra.roles.requests.roles.RequestRoleResourcesFilterColumn;
import com.sydalia.infra.roles.requests.roles.RequestUpdateRole;
import com.sydalia.infra.roles.requests.users.RequestAddNewUser;
import com.sydalia.infra.roles.requests.users.RequestCanEditUser;
import com.sydalia.infra.roles.requests.users.RequestChangePassword;
import com.sydalia.infra.roles.requests.users.RequestCheckUserPermission;
import com.sydalia.infra.roles.requests.users.RequestDeleteUser;
import com.sydalia.infra.roles.requests.users.RequestGetNonUserRoles;
import com.sydalia.infra.roles.requests.users.RequestGetUserRoles;
import com.sydalia.infra.roles.requests.users.RequestGetUsers;
import com.sydalia.infra.roles.requests.users.RequestIsI3Manager;
import com.sydalia.infra.roles.requests.users.RequestSetUserDetails;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class RolesHandler extends Handler {
	/**
	 * Service identifier, public so other code can name this handler.
	 */
	public static final String SERVICE_ID = "in-roles";

	/**
	 * Only delegates to the Handler constructor, passing on any PssInternalException it raises.
	 */
	public RolesHandler() throws PssInternalException {
		super();
	}

	//Fill request table
	@Override
	protected void fillRequestsTable() throws PssInternalException {
	    // The string is the name an incoming request is matched on, so changing one breaks any
	    // caller still sending the old name; the class is what serves it.
	    addRequestType("is-i3-manager", RequestIsI3Manager.class);
	    addRequestType("component-permission", RequestComponentPermission.class);
	    // External and local login are separate entries, mapped to different classes.
	    addRequestType("external-login", RequestExternalLogin.class);
	    addRequestType("clear-cache", RequestClearCache.class);
	    addRequestType("get-users", RequestGetUsers.class);
	    addRequestType("get-user-roles", RequestGetUserRoles.class);
	    addRequestType("get-non-user-roles", RequestGetNonUserRoles.class);
	    addRequestType("add-new-user", RequestAddNewUser.class);
	    addRequestType("can-edit-user", RequestCanEditUser.class);
	    addRequestType("delete-user", RequestDeleteUser.class);
	    addRequestType("set-user-details", RequestSetUserDetails.class);
	    addRequestType("check-user-permission", RequestCheckUserPermission.class);
	    // The name puts "user" first, unlike the class name, so search by the string when tracing
	    // the password change.
	    addRequestType("user-change-password", RequestChangePassword.class);
	    addRequestType("get-roles", RequestGetRoles.class);
	    addRequestType("get-role-resources", RequestGetRoleResources.class);
	    addRequestType("get-role-selected-resources", RequestGetRoleSelectedResources.class);
	    addRequestType("get-role-permissions", RequestGetRolePermissions.class);
	    addRequestType("get-role-proxies", RequestGetRoleProxies.class);
	    addRequestType("get-role-selected-proxies", RequestGetRoleSelectedProxies.class);
	    // The name "get-role-proxies-all-selected" differs from its class,
	    // RequestGetRoleHasAllProxies; keep the string as it is when renaming the class.
	    addRequestType("get-role-proxies-all-selected", RequestGetRoleHasAllProxies.class);
	    addRequestType("get-scopes", RequestGetScopes.class);
	    addRequestType("permitted-on-all-resources", RequestPermittedOnAllResources.class);
	    // Maps the "filter-list" name to RequestRoleResourcesFilterColumn.
	    addRequestType("role-resource-filter-list", RequestRoleResourcesFilterColumn.class);
	    // Role updates arrive as "set-role-details", in line with the user-side
	    // "set-user-details", and are served by RequestUpdateRole.
	    addRequestType("set-role-details", RequestUpdateRole.class);
	    addRequestType("add-new-role", RequestAddNewRole.class);
	    addRequestType("delete-role", RequestDeleteRole.class);
	    addRequestType("local-login", RequestLocalLogin.class);
	}

}
