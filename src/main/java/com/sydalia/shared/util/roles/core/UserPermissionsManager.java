/*
 * Answers permission questions for one user, identified by a numeric id that is given directly,
 * parsed from text, read from an XML request, or obtained by logging in with a name and encrypted
 * password. Each check method loops over the given Permission values and sends one new
 * PermissionCheckRequest per value, with the user id, the resource type name, the resource id as
 * text, and the permission's type and operation values. The has and check variants return false at
 * the first denial, while most verify variants pass a true mandatory flag and ignore the result.
 * Resource listings and any-resource queries go through Users instead, loading the user by id on
 * each call.
 */
package com.sydalia.shared.util.roles.core;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.login.ExternalLogin;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperations;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionTypes;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceTechnology;
import com.sydalia.shared.util.roles.core.resources.types.ResourceType;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeApptier;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeEnvironment;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeInstance;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.roles.requestors.PermissionCheckRequest;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.LinkedList;

import org.jdom.Element;

public class UserPermissionsManager {
	/**
	 * verifyPreciseAdmin uses this as the resource id of the technology resource that is checked
	 * for full administrative control.
	 */
	public static final String I3_TECHNOLOGY_IDENTIFIER = "IN";

	/**
	 * These are type/operation pairs built once in the static block, and callers pass them as
	 * varargs to the check methods.
	 */
	public static Permission ADMINISTRATE_VIEW;
	public static Permission ADMINISTRATE_EXECUTE;
	public static Permission ADMINISTRATE_INSTALL;
	public static Permission ADMINISTRATE_FULL_CONTROL;
	public static Permission MONITOR_VIEW;
	public static Permission MONITOR_EXECUTE;
	public static Permission MONITOR_FULL_CONTROL;

	/**
	 * These resource type singletons come from getInstance in the static block; their getName()
	 * supplies the type name sent with each check.
	 */
	public static final ResourceTypeInstance		RESOURCE_TYPE_INSTANCE;
	public static final ResourceTypeApptier			RESOURCE_TYPE_APPTIER;
	public static final ResourceTypeEnvironment		RESOURCE_TYPE_ENVIRONMENT;
	public static final ResourceTypeTechnology		RESOURCE_TYPE_TECHNOLOGY;

	static {
		ADMINISTRATE_VIEW = new Permission(PermissionTypes.ADMINISTRATE, PermissionOperations.VIEW );
		ADMINISTRATE_EXECUTE = new Permission(PermissionTypes.ADMINISTRATE, PermissionOperations.EXECUTE );
		ADMINISTRATE_INSTALL = new Permission(PermissionTypes.ADMINISTRATE, PermissionOperations.INSTALL );
		ADMINISTRATE_FULL_CONTROL = new Permission(PermissionTypes.ADMINISTRATE, PermissionOperations.FULL_CONTROL);
		MONITOR_VIEW = new Permission(PermissionTypes.MONITOR, PermissionOperations.VIEW );
		MONITOR_EXECUTE = new Permission(PermissionTypes.MONITOR, PermissionOperations.EXECUTE );
		MONITOR_FULL_CONTROL = new Permission(PermissionTypes.MONITOR, PermissionOperations.FULL_CONTROL);

		RESOURCE_TYPE_INSTANCE = ResourceTypeInstance.getInstance();
		RESOURCE_TYPE_APPTIER = ResourceTypeApptier.getInstance();
		RESOURCE_TYPE_ENVIRONMENT = ResourceTypeEnvironment.getInstance();
		RESOURCE_TYPE_TECHNOLOGY = ResourceTypeTechnology.getInstance();


	}

	/**
	 * Only the name/password constructor sets these; the id-based constructors leave both null.
	 */
	private String m_userName;
	private String m_passwordEncrypted;
	/**
	 * This id is sent with every check and used to load the user; it is set directly or by
	 * authenticate().
	 */
	private Integer m_userId;

	/**
	 * Authenticates during construction, so m_userId is filled as soon as the object exists; any
	 * PssInternalException from the login propagates to the caller.
	 */
	public UserPermissionsManager(String userName, String passwordEncrypted) throws PssInternalException {
		m_userName = userName;
		m_passwordEncrypted = passwordEncrypted;
		authenticate();
	}

	/**
	 * Does no login: the id is used as given, and the name and password stay null.
	 */
	public UserPermissionsManager(int userId) throws PssInternalException {
		m_userId = userId;
	}

	@Deprecated
	public UserPermissionsManager(String userId) throws PssInternalException {
		// Integer.parseInt throws NumberFormatException for text that is not a number, such as
		// "12a".
		this(Integer.parseInt(userId));
	}
	
	public UserPermissionsManager(Element request) throws PssInternalException {
		// Takes the user id from the request's mandatory login-user-id child element, read as an
		// int.
		this(XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id"));
	}

	private void authenticate() throws PssInternalException {
		// The encrypted flag is true here. Where RolesManager.login passes the configured server
		// address and port, this call passes null and 0, and it adds a trailing true.
		ExternalLogin login = new ExternalLogin(m_userName, m_passwordEncrypted, true, null, null, 0, true);
		m_userId = login.getUserId();
	}

	public Integer getUserId() throws PssInternalException {
		return m_userId;
	}

	/**
	 * Checks each permission in turn. With {MONITOR_VIEW, MONITOR_EXECUTE}, a denied view returns
	 * false without sending the execute check, and an empty list returns true.
	 */
	public boolean hasPermission(ResourceType resourceType, int resourceId,  Permission... adminPermissions) throws PssInternalException {
		boolean permitted = true;
		for(Permission permission : adminPermissions) {
			// The flags false, false mean not mandatory and not complete. The int id is sent as
			// its decimal string, so 42 becomes "42".
			permitted &= (new PermissionCheckRequest()).checkPermission(m_userId, resourceType.getName(), Integer.toString(resourceId), permission.getType().getValue(), permission.getOperation().getValue(), false, false);
			if(!permitted) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same loop, keyed by a Code; a null Code is sent as an empty resource id.
	 */
	public boolean hasPermission(ResourceType resourceType, Code resourceCode, Permission... adminPermissions) throws PssInternalException {
		boolean permitted = true;
		for(Permission permission : adminPermissions) {
			permitted &= (new PermissionCheckRequest()).checkPermission(m_userId, resourceType.getName(), getResourceCode(resourceCode), permission.getType().getValue(), permission.getOperation().getValue(), false, false);
			if(!permitted) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Maps null to the empty string so that the Code-based methods never call getCode() on null.
	 */
	private String getResourceCode(Code resourceCode) {
		if(resourceCode == null) {
			return "";
		}

		return resourceCode.getCode();
	}

	/**
	 * Delegates with alwaysSendToMain set to false.
	 */
	public boolean hasPermission(ResourceType resourceType, String resourceId, Permission... adminPermissions) throws PssInternalException {
		return hasPermission(resourceType, resourceId, false, adminPermissions);
	}
	
	/**
	 * The only overload that forwards alwaysSendToMain, passed as an extra eighth argument to
	 * checkPermission.
	 */
	public boolean hasPermission(ResourceType resourceType, String resourceId, boolean alwaysSendToMain, Permission... adminPermissions) throws PssInternalException {
		boolean permitted = true;
		for(Permission permission : adminPermissions) {
			permitted &= (new PermissionCheckRequest()).checkPermission(m_userId, resourceType.getName(), resourceId, permission.getType().getValue(), permission.getOperation().getValue(), false, false, alwaysSendToMain);
			if(!permitted) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The complete variants differ from hasPermission only by passing true as the seventh
	 * checkPermission argument; they follow the same stop-at-first-denial rule.
	 */
	public boolean hasCompletePermission(ResourceType resourceType, int resourceId, Permission... adminPermissions) throws PssInternalException {
		boolean permitted = true;
		for(Permission permission : adminPermissions) {
			permitted &= (new PermissionCheckRequest()).checkPermission(m_userId, resourceType.getName(), Integer.toString(resourceId), permission.getType().getValue(), permission.getOperation().getValue(), false, true);
			if(!permitted) {
				return false;
			}
		}
		return true;
	}

	public boolean hasCompletePermission(ResourceType resourceType, String resourceId, Permission... adminPermissions) throws PssInternalException {
		boolean permitted = true;
		for(Permission permission : adminPermissions) {
			permitted &= (new PermissionCheckRequest()).checkPermission(m_userId, resourceType.getName(), resourceId, permission.getType().getValue(), permission.getOperation().getValue(), false, true);
			if(!permitted) {
				return false;
			}
		}
		return true;
	}

	public boolean hasCompletePermission(ResourceType resourceType, Code resourceCode, Permission... adminPermissions) throws PssInternalException {
		boolean permitted = true;
		for(Permission permission : adminPermissions) {
			permitted &= (new PermissionCheckRequest()).checkPermission(m_userId, resourceType.getName(), getResourceCode(resourceCode), permission.getType().getValue(), permission.getOperation().getValue(), false, true);
			if(!permitted) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Passes true as the mandatory flag and discards each returned boolean, so the permissions are
	 * checked in order unless a check throws.
	 */
	public void verifyPermission(ResourceType resourceType, int resourceId, Permission... adminPermissions) throws PssInternalException {
		for(Permission permission : adminPermissions) {
			(new PermissionCheckRequest()).checkPermission(m_userId, resourceType.getName(), Integer.toString(resourceId), permission.getType().getValue(), permission.getOperation().getValue(), true, false);
		}
	}

	public void verifyPermission(ResourceType resourceType, Code resourceCode, Permission... adminPermissions) throws PssInternalException {
		for(Permission permission : adminPermissions) {
			(new PermissionCheckRequest()).checkPermission(m_userId, resourceType.getName(), getResourceCode(resourceCode), permission.getType().getValue(), permission.getOperation().getValue(), true, false);
		}
	}

	/**
	 * The caller chooses the mandatory flag, and complete is always false; it still returns false
	 * at the first denial.
	 */
	public boolean checkPermission(ResourceType resourceType, Code resourceCode,boolean mandatory, Permission... adminPermissions) throws PssInternalException {
		boolean permitted = true;
		for(Permission permission : adminPermissions) {
			permitted &= (new PermissionCheckRequest()).checkPermission(m_userId, resourceType.getName(), getResourceCode(resourceCode), permission.getType().getValue(), permission.getOperation().getValue(), mandatory, false);
			if(!permitted) {
				return false;
			}
		}
		return true;
	}

	public boolean checkPermission(ResourceType resourceType, int resourceId,boolean mandatory, Permission... adminPermissions) throws PssInternalException {
		boolean permitted = true;
		for(Permission permission : adminPermissions) {
			permitted &= (new PermissionCheckRequest()).checkPermission(m_userId, resourceType.getName(), Integer.toString(resourceId), permission.getType().getValue(), permission.getOperation().getValue(), mandatory, false);
			if(!permitted) {
				return false;
			}
		}
		return true;
	}

	public void verifyPermission(ResourceType resourceType, String resourceId, Permission... adminPermissions) throws PssInternalException {
		for(Permission permission : adminPermissions) {
			(new PermissionCheckRequest()).checkPermission(m_userId, resourceType.getName(), resourceId, permission.getType().getValue(), permission.getOperation().getValue(), true, false);
		}
	}

	/**
	 * Both mandatory and complete are true here, and results are discarded as in verifyPermission.
	 */
	public void verifyCompletePermission(ResourceType resourceType, int resourceId, Permission... adminPermissions) throws PssInternalException {
		for(Permission permission : adminPermissions) {
			(new PermissionCheckRequest()).checkPermission(m_userId, resourceType.getName(), Integer.toString(resourceId), permission.getType().getValue(), permission.getOperation().getValue(), true, true);
		}
	}

	public void verifyCompletePermission(ResourceType resourceType, Code resourceCode, Permission... adminPermissions) throws PssInternalException {
		for(Permission permission : adminPermissions) {
			(new PermissionCheckRequest()).checkPermission(m_userId, resourceType.getName(), getResourceCode(resourceCode), permission.getType().getValue(), permission.getOperation().getValue(), true, true);
		}
	}

	public void verifyCompletePermission(ResourceType resourceType, String resourceId, Permission... adminPermissions) throws PssInternalException {
		for(Permission permission : adminPermissions) {
			(new PermissionCheckRequest()).checkPermission(m_userId, resourceType.getName(), resourceId, permission.getType().getValue(), permission.getOperation().getValue(), true, true);
		}
	}

	/**
	 * Loads the user through Users on every call instead of sending a PermissionCheckRequest, then
	 * returns the list that user object builds for this permission and type.
	 */
	public LinkedList<Resource<?>> getPermittedResources(ResourceType resourceType, Permission adminPermission) throws PssInternalException {
		return Users.getInstance().loadUserById(m_userId).getPermittedResources(adminPermission, resourceType);
	}

	public LinkedList<Resource<?>> getCompletePermittedResources(ResourceType resourceType, Permission adminPermission) throws PssInternalException {
		return Users.getInstance().loadUserById(m_userId).getCompletePermittedResources(adminPermission, resourceType);
	}

	/**
	 * Takes no resource type or id; it asks the loaded user whether the permission is held on any
	 * resource.
	 */
	public boolean hasPermissionOnAnyResource(Permission permission) throws PssInternalException {
		return Users.getInstance().loadUserById(m_userId).hasPermissionOnAnyResource(permission);
	}

	/**
	 * Uses the proxy-specific check, passing the technology object and proxy id instead of a
	 * resource type name and id.
	 */
	public boolean hasPermissionOnTechnologySpecificProxy(ResourceTechnology technology, int proxyId, Permission... adminPermissions) throws PssInternalException {
		boolean permitted = true;
		for(Permission permission : adminPermissions) {
			permitted &= (new PermissionCheckRequest()).checkPermissionOnTechnologySpecificProxy(m_userId, technology, permission.getType().getValue(), permission.getOperation().getValue(), false, false, proxyId);
			if(!permitted) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Unlike the other verify methods, this one returns the combined result; the mandatory flag is
	 * true and it stops at the first denial.
	 */
	public boolean verifyPermissionOnTechnologySpecificProxy(ResourceTechnology technology, int proxyId, Permission... adminPermissions) throws PssInternalException {
		boolean permitted = true;
		for(Permission permission : adminPermissions) {
			permitted &= (new PermissionCheckRequest()).checkPermissionOnTechnologySpecificProxy(m_userId, technology, permission.getType().getValue(), permission.getOperation().getValue(), true, false, proxyId);
			if(!permitted) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Static shortcut that reads login-user-id from the request and requires
	 * ADMINISTRATE_FULL_CONTROL on the technology resource "IN"; it returns nothing.
	 */
	public static void verifyPreciseAdmin(Element request) throws PssInternalException {
		UserPermissionsManager user = new UserPermissionsManager(request);
		user.verifyPermission(UserPermissionsManager.RESOURCE_TYPE_TECHNOLOGY, I3_TECHNOLOGY_IDENTIFIER, UserPermissionsManager.ADMINISTRATE_FULL_CONTROL);
	}

}
