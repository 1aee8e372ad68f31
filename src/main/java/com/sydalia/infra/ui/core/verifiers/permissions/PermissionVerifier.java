package com.sydalia.infra.ui.core.verifiers.permissions;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourcesFactory;
import com.sydalia.shared.util.roles.core.resources.types.ResourceType;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeProxy;
import com.sydalia.shared.util.roles.core.users.User;

import java.util.LinkedList;

/**
 * this class verifies a specific permission.
 * 
 * 
 */

public class PermissionVerifier {

	private Permission m_permission;

	private boolean m_checkPartial;

	private boolean m_permissionAllResources;

	/**
	 * c'tor.
	 * 
	 * @param p_permission
	 * @param p_checkPartial
	 * @param p_permissionAllResources
	 */
	public PermissionVerifier(Permission p_permission, boolean p_checkPartial, boolean p_permissionAllResources) {
		m_permission = p_permission;
		m_checkPartial = p_checkPartial;
		m_permissionAllResources = p_permissionAllResources;
	}

	/**
	 * ui verifier key.
	 * 
	 * @return
	 */
	public String getKey() {
		return m_permission.getKey().toString();
	}

	/**
	 * our reponsibility is to determine if the user has access to the given resources. if resources is null then we check the existance of the
	 * given permission on any resource.
	 * 
	 * @param p_resources
	 * @param p_user
	 * @return
	 * @throws PssInternalException
	 */
	public boolean checkAccess(LinkedList<UiResourceDefinition> p_resources, User p_user) throws PssInternalException {

		// A null or empty resource list falls back to the permission on any resource.
		if ((p_resources != null) && (!p_resources.isEmpty())) {

			// Here every resource must pass. Otherwise a single passing resource is enough.
			if (m_permissionAllResources) {

				for (UiResourceDefinition iter : p_resources) {

					if (checkAccess(iter, p_user) == false) {
						return false;
					}

				}

				return true;
			}

			else {

				for (UiResourceDefinition iter : p_resources) {
					if (checkAccess(iter, p_user)) {
						return true;
					}
				}

				return false;
			}

		}

		else {
			return p_user.hasPermissionOnAnyResource(m_permission);
		}

	}

	/**
	 * 
	 * @param p_resourceDefinition
	 * @param p_user
	 * @return
	 * @throws PssInternalException
	 */
	private boolean checkAccess(UiResourceDefinition p_resourceDefinition, User p_user) throws PssInternalException {

		// no resource type given - check the permission on any resource.
		if (p_resourceDefinition.checkOnAny()) {

			if (p_user.hasPermissionOnAnyResource(m_permission) == false) {
				return false;
			}

			return true;
		}

		else if (p_resourceDefinition.checkByType()) {

			// This checks the permission over the given resource type, as produced by the factory.
			if (p_user.hasPermissionByType(m_permission, ResourcesFactory.produce(p_resourceDefinition.getResourceType())) == false) {
				return false;
			}

		}

		else {

			ResourceType resourceType = ResourcesFactory.produce(p_resourceDefinition.getResourceType());

			String resourceId = p_resourceDefinition.getResourceId();

			// Proxy resources are checked through the proxy-specific permission calls and never
			// reach the partial check.
			if (resourceType instanceof ResourceTypeProxy) {

				// The id "-1" asks for permission on all proxies, not on one proxy.
				if (resourceId.equals("-1")) {
					if (p_user.hasPermissionOnI3TechnologyAllProxies(m_permission) == false) {
						return false;
					}
				}

				else {

					Resource<?> resource = resourceType.getResourceById(resourceId);

					// This assumes the proxy resource wraps a DbProxy. Any other actual type fails
					// the cast.
					if (p_user.hasPermissionOnI3TechnologySpecificProxy(m_permission, ((DbProxy) resource.getActualResource()).getId()) == false) {
						return false;
					}
				}

				return true;
			}

			Resource<?> resource = resourceType.getResourceById(resourceId);

			// When partial is set, the partial permission check is used instead of the full one.
			if (m_checkPartial) {
				if (p_user.hasPartialPermission(m_permission, resource) == false) {
					return false;
				}
			}

			else {
				if (p_user.hasPermission(m_permission, resource) == false) {
					return false;
				}
			}

		}

		return true;
	}
}
