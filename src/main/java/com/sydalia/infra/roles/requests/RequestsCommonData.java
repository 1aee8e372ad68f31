package com.sydalia.infra.roles.requests;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.roles.core.Roles;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.RolesConsts;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.permissions.PermissionsFactory;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourcesFactory;
import com.sydalia.shared.util.roles.core.roles.Role;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.roles.core.users.UserRoles;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/**
 * Reads the parameters shared by the requests of the "in-roles" service from a request element.
 * <br>The login user arrives as "login-user-id", the edited user as "user-id", "user-name" and
 * "password", and the edited role as "role-id", "role-name" and "role-scope". The lists arrive as
 * a container element whose children each hold one entry:
 * <br>"roles" - children holding "role-id".
 * <br>"permissions" - children holding "permission-type" and "permission-operation".
 * <br>"resources" - children holding "resource-id" (a resource of the role scope).
 * <br>"nodes" - children holding "node-id" (a proxy id).
 */
public class RequestsCommonData {

	/**
	 * The user who sent the request, loaded through the users cache.
	 */
	public static User getUserLoggedIn(Element request) throws PssInternalException {
		int userId = XmlUtility.getChildTextMandatoryAsInt(request, Users.LOGIN_USER_ID_PARAMETER);
		return Users.getInstance().loadUserById(userId);
	}

	/**
	 * Id of the user the request works on; User.NEW_USER_NO_ID for a user not yet added.
	 */
	public static int getUserIdParameter(Element request) throws PssInternalException {
		return XmlUtility.getChildTextMandatoryAsInt(request, User.USER_ID_PARAMETER);
	}

	public static String getUserNameParameter(Element request) throws PssInternalException {
		return XmlUtility.getChildTextMandatory(request, User.USER_NAME_PARAMETER);
	}

	/**
	 * The password as sent (encrypted with the Infra's internal key), or null when none was sent.
	 */
	public static String getUserPasswordParameter(Element request) {
		return request.getChildText(User.PASSWORD_PARAMETER);
	}

	/**
	 * The roles listed under "roles"; an absent list gives an empty one.
	 */
	public static UserRoles getUserRoles(Element request) throws PssInternalException {
		UserRoles userRoles = new UserRoles();
		for (Element entry : getEntries(request, "roles")) {
			int roleId = XmlUtility.getChildTextMandatoryAsInt(entry, Role.ROLE_ID_PARAMETER);
			Role role = Roles.getInstance().getById(roleId);
			if (role == null) {
				InfraException e = new InfraException(17845, "role does not exist");
				e.setParameter(Role.ROLE_ID_PARAMETER, roleId);
				throw e;
			}
			userRoles.addToList(role);
		}
		return userRoles;
	}

	public static int getRoleId(Element request) throws PssInternalException {
		return XmlUtility.getChildTextMandatoryAsInt(request, Role.ROLE_ID_PARAMETER);
	}

	public static String getRoleName(Element request) throws PssInternalException {
		return XmlUtility.getChildTextMandatory(request, Role.ROLE_NAME_PARAMETER);
	}

	/**
	 * The role scope (a resource type id); when not mandatory an absent scope gives null.
	 */
	public static String getScope(Element request, boolean mandatory) throws PssInternalException {
		if (mandatory) {
			return XmlUtility.getChildTextMandatory(request, Role.ROLE_SCOPE_PARAMETER);
		}
		return request.getChildText(Role.ROLE_SCOPE_PARAMETER);
	}

	public static List<Permission> getPermissions(Element request) throws PssInternalException {
		List<Permission> permissions = new LinkedList<Permission>();
		for (Element entry : getEntries(request, Role.ROLE_PERMISSIONS_PARAMETER)) {
			String type = XmlUtility.getChildTextMandatory(entry, RolesConsts.PERMISSION_TYPE_PARAMETER);
			String operation = XmlUtility.getChildTextMandatory(entry, RolesConsts.PERMISSION_OPERATION_PARAMETER);
			permissions.add(PermissionsFactory.produce(type, operation));
		}
		return permissions;
	}

	/**
	 * The resources are looked up in the scope of the request.
	 */
	public static List<Resource<?>> getResources(Element request) throws PssInternalException {
		List<Resource<?>> resources = new LinkedList<Resource<?>>();
		List<Element> entries = getEntries(request, Role.ROLE_RESOURCES_PARAMETER);
		if (entries.isEmpty()) {
			return resources;
		}
		String scope = getScope(request, true);
		for (Element entry : entries) {
			String resourceId = XmlUtility.getChildTextMandatory(entry, Resource.RESOURCE_ID_PARAMETER);
			resources.add(ResourcesFactory.produce(scope, resourceId));
		}
		return resources;
	}

	/**
	 * The proxies listed under "nodes", in the order sent; a proxy sent twice is listed twice.
	 */
	public static List<DbProxy> getNodes(Element request) throws PssInternalException {
		List<DbProxy> proxies = new LinkedList<DbProxy>();
		for (Element entry : getEntries(request, Role.ROLE_NODES_PARAMETER)) {
			int proxyId = XmlUtility.getChildTextMandatoryAsInt(entry, Role.ROLE_NODE_ID_PARAMETER);
			proxies.add(DbProxy.loadById(proxyId, true));
		}
		return proxies;
	}

	private static List<Element> getEntries(Element request, String listName) {
		Element list = request.getChild(listName);
		if (list == null) {
			return new LinkedList<Element>();
		}
		return XmlUtility.getList(list.getChildren());
	}
}
