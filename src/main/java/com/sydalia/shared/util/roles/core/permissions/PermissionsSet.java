/*
 * Keeps one role's permissions in a map keyed by each permission key's string form. Each
 * Permission holds the resource contexts it applies to. Every constructor stores a BASIC
 * FULL_CONTROL permission on the "*.*.*.*.*" context, and most listing, resource and proxy queries
 * skip that entry. Permissions enter through the add overloads, which can expand into dependencies
 * or dependants, or through database row maps. The update methods then change permissions,
 * resources and proxies in place. Checks try the exact key, then the same type with FULL_CONTROL,
 * and for "any" types or operations they scan every entry.
 */
package com.sydalia.shared.util.roles.core.permissions;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbRole;
import com.sydalia.infra.db.DbRolesPermissions;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperation;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperationAny;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperations;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionType;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionTypeAny;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionTypes;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceAll;
import com.sydalia.shared.util.roles.core.resources.ResourceProxy;
import com.sydalia.shared.util.roles.core.resources.types.ResourceType;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeProxy;
import com.sydalia.shared.util.roles.core.users.User;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/**
 * Role links are written through each Permission and deleted through DbRolesPermissions, so a role
 * is replaced by deleting its rows before re-adding them.
 */
public class PermissionsSet {

	/**
	 * Column names read from a database row map by add(HashMap).
	 */
	private static final String ROLE_PERMISSION_COL = "ROLE_PERMISSION";
	private static final String ROLE_OPERATION_COL = "ROLE_OPERATION";
	private static final String RESOURCE_CONTEXT_STRING_COL = "RESOURCE_CONTEXT_STRING";
	
	/**
	 * Each key string maps to one Permission instance, and later additions for an existing key
	 * merge their contexts into the stored instance.
	 */
	private HashMap<String, Permission> m_permissionsSet;

	/**
	 * Builds a set that holds only the BASIC wildcard permission.
	 */
	public PermissionsSet() throws PssInternalException {
		m_permissionsSet = new HashMap<String, Permission>();
		addBasic();
	}
	
	/**
	 * Same as the four-argument constructor with dependencies added.
	 */
	public PermissionsSet(List<Permission> permissions, List<Resource<?>> resources, 
			List<DbProxy> proxies) throws PssInternalException {
		this(permissions, resources, proxies, true);
	}

	/**
	 * Validation runs before the map exists, so a bad definition throws without building anything.
	 * Every permission is paired with the full context of every resource and stored as not
	 * mandatory, without dependants. add throws when a context is not relevant for its permission,
	 * so every pairing must pass that check, not just one per resource. Proxies are applied last
	 * so they reach every added permission.
	 */
	public PermissionsSet(List<Permission> permissions, List<Resource<?>> resources, 
			List<DbProxy> proxies, boolean addDependencies) throws PssInternalException {
		verifyDefinitionValid(permissions, resources);
		m_permissionsSet = new HashMap<String, Permission>();
		addBasic();
		for (Permission permission : permissions) {
			for (Resource<?> resource  : resources) {
				// resource should be a resource of the same type that the related permission
				add(permission, PermissionResourceContext.buildFullContextForResource(resource), addDependencies, false, false);
			}
		}
		setProxies(proxies);
	}
	
	/**
	 * Runs two passes. Each resource needs at least one permission whose type can be defined on
	 * it, or error 17877 is thrown. Each permission needs at least one such resource, or error
	 * 17878 is thrown. Example: with permissions [P1] and resources [R1, R2], where P1 fits only
	 * R1, the first pass passes R1 and throws 17877 on R2. With empty lists neither loop runs and
	 * nothing is thrown.
	 */
	public static void verifyDefinitionValid(List<Permission> permissions, List<Resource<?>> resources) throws PssInternalException {
		boolean foundValidDefinition = false;
		for (Resource<?> resource : resources) {
			for (Permission permission : permissions) {
				if (permission.getType().canBeDefinedOnResource(resource)) {
					foundValidDefinition = true;
					break;
				}
			}
			if (! foundValidDefinition) {
				InfraException e = new InfraException(null, "the selected resource has no matching permission");
				e.setParameter("resource", resource.getDescription());
				e.setErrorNumber(17877);
				throw e;
			} else {
				// Resets the flag so the next resource must find its own match.
				foundValidDefinition = false;
			}
		}
		foundValidDefinition = false;
		for (Permission permission : permissions) {
			for (Resource<?> resource : resources) {
				if (permission.getType().canBeDefinedOnResource(resource)) {
					foundValidDefinition = true;
					break;
				}
			}
			if (! foundValidDefinition) {
				InfraException e = new InfraException(null, "the selected permission has no matching resources");
				e.setErrorNumber(17878);
				e.setParameter("permission", permission.getKey().getDescription());
				throw e;

			} else {
				foundValidDefinition = false;
			}
		}
	}
	
	/**
	 * Null or empty proxies leave every permission unchanged. Otherwise each non-BASIC permission
	 * receives the list through setProxiesReplace, and BASIC keeps its wildcard context.
	 */
	private void setProxies(List<DbProxy> proxies) throws PssInternalException {
		if (proxies == null || proxies.isEmpty()) return;
		for (Permission permission : m_permissionsSet.values()) {
			if (permission.getType().equals(PermissionTypes.BASIC)) continue;
			permission.setProxiesReplace(proxies);
		}
	}


	private void addBasic() throws PssInternalException {
		PermissionResourceContext resourceContext = new PermissionResourceContext("*.*.*.*.*"); // all possible resources
		addPermission(PermissionTypes.BASIC, PermissionOperations.FULL_CONTROL, resourceContext);
	}
	
	/**
	 * Adds direct dependencies but not dependants, and marks the context mandatory.
	 */
	public void add(Permission permissionToAdd, PermissionResourceContext context) throws PssInternalException {
		add(permissionToAdd, context, true, false);
	}
	
	/** 
	 * Adds the permission on the context as not mandatory, without its dependencies or dependants.
	 */
	public void addNoDependenciesNoDependantsNotMandatory(Permission permissionToAdd, PermissionResourceContext context) throws PssInternalException {
		add(permissionToAdd, context, false, false, false);
	}
	
	private void add(Permission permissionToAdd, PermissionResourceContext context, 
			boolean addDependcies, boolean addDependants) throws PssInternalException {
		
		add(permissionToAdd, context, addDependcies, addDependants, true);
	}
	
	/**
	 * When the key is already stored, the incoming object is not kept, and the context goes onto
	 * the stored instance. Dependencies and dependants are then expanded from that stored
	 * instance, not from the argument.
	 */
	private void add(Permission permissionToAdd, PermissionResourceContext context, 
			boolean addDependcies, boolean addDependants, boolean mandatory) throws PssInternalException {
		
		// Relevance is checked before the map is touched, so a rejected context leaves the set
		// unchanged.
		if (! context.isRelevantFor(permissionToAdd)) { 
			throw new InfraException(null, "context " + context + 
					"cannot be assigned to permission " + permissionToAdd);
		}
		Permission permission = m_permissionsSet.get(permissionToAdd.getKey().toString());
		if (permission == null) {
			m_permissionsSet.put(permissionToAdd.getKey().toString(), permissionToAdd);
			permission = permissionToAdd;
		}
		permission.addContext(context, mandatory);
		if (addDependcies) {
			addDependencies(permission, context, mandatory);
		} 
		if (addDependants) {
			addDependants(permission, context, mandatory);
		}
	}

	
	/**
	 * Dependants whose context is not relevant are skipped rather than rejected. The recursive
	 * call passes addDependants true, so dependants of dependants are followed down the chain,
	 * each with the same mandatory flag.
	 */
	private void addDependants(Permission permission, PermissionResourceContext context, boolean mandatory) throws PssInternalException {
		for (Permission dependant : permission.getDependants()) {
			if (! context.isRelevantFor(dependant)) continue;
			add(dependant, context, false, true, mandatory);
		}
	}
	
	/**
	 * Only direct dependencies are added, because the inner call turns off both further
	 * expansions. Irrelevant dependencies are skipped silently.
	 */
	private void addDependencies(Permission permission, PermissionResourceContext context, boolean mandatory) throws PssInternalException {
		for (Permission dependency : permission.getDependencies()) {
			if (! context.isRelevantFor(dependency)) continue;
			add(dependency, context, false, false, mandatory);
		}
	}

	/**
	 * Builds a permission from one database row. The type and operation are looked up by their
	 * stored values, and the context is parsed from its string. It goes through addPermission,
	 * which does no relevance check and no dependency expansion.
	 */
	public void add(HashMap<String, String> userRolePermission) throws PssInternalException {
		
		String permissionTypeValue = userRolePermission.get(ROLE_PERMISSION_COL);
		String permissionOperationValue = userRolePermission.get(ROLE_OPERATION_COL);
		String resourceContextString = userRolePermission.get(RESOURCE_CONTEXT_STRING_COL);
		
		PermissionType permissionType = PermissionTypes.getPermissionByValue(permissionTypeValue);
		PermissionOperation permissionOperation = PermissionOperations.getOperationByValue(permissionOperationValue);		
		PermissionResourceContext resourceContext = new PermissionResourceContext(resourceContextString);		
		
		addPermission(permissionType, permissionOperation, resourceContext);
	}
	
	private PermissionKey createKey(PermissionType permissionType, PermissionOperation permissionOperation) throws PssInternalException {
		return new PermissionKey(permissionType, permissionOperation);
	}
	
	/**
	 * Creates and stores a new Permission when the key is absent, then adds the context with the
	 * single-argument addContext, which takes no mandatory flag.
	 */
	private void addPermission(PermissionType permissionType, PermissionOperation permissionOperation, PermissionResourceContext resourceContext) throws PssInternalException {
		PermissionKey key = createKey(permissionType, permissionOperation);
		Permission permission = m_permissionsSet.get(key.toString());
		if (permission == null) {
			permission = new Permission(key);
			m_permissionsSet.put(permission.getKey().toString(), permission);
		}		
		permission.addContext(resourceContext);
	}
	
	/**
	 * Also true when only the FULL_CONTROL permission of the same type is stored, because of
	 * getPermission's fallback.
	 */
	public boolean contains(Permission permission) throws PssInternalException {
		return (getPermission(permission) != null);
	}
	
	/**
	 * Links every stored permission to the role, including BASIC.
	 */
	public void addRoleConnection(DbRole dbRole) throws PssInternalException {
		for (Permission permission : m_permissionsSet.values()) {
			permission.addRoleConnection(dbRole);
		}
	}
	
	public void deleteRoleConnection(DbRole dbRole) throws PssInternalException {
		DbRolesPermissions.deleteByRole(dbRole);
	}

	public void deleteRelatedRolePermission(int instanceId) throws PssInternalException {
		DbRolesPermissions.deleteByInstanceId(instanceId);
	}
	
	/**
	 * Tries the exact key first, then the FULL_CONTROL key of the same type. Example: checking
	 * type X with operation VIEW when only X/FULL_CONTROL is stored returns the X/FULL_CONTROL
	 * entry. It returns null when neither key exists.
	 */
	private Permission getPermission(Permission permissionToCheck) throws PssInternalException {
		Permission permission = m_permissionsSet.get(permissionToCheck.getKey().toString());
		if (permission != null) {
			return permission;
		}
		PermissionType type = permissionToCheck.getType();
		PermissionKey key = createKey(type, PermissionOperations.FULL_CONTROL);
		return (m_permissionsSet.get(key.toString()));
	}
	
	// checkPartial indicates - for each resource level - if it is ok
	// to have permission for some sub-resources but not for all of them
	public boolean checkPermission(Permission permissionToCheck, Resource<?> resource, 
			boolean checkPartial) throws PssInternalException {
		
		// A type or operation of the "any" kind cannot be looked up by key, so those checks scan
		// all entries instead.
		if (isAny(permissionToCheck)) {
			return checkAnyPermission(permissionToCheck, resource, checkPartial);
		}
		
		Permission permission = getPermission(permissionToCheck);
		if (permission == null) {
			return false;
		}

		if (permission.appliesOnResource(resource, checkPartial)) {
			return true;
		}

		// A FULL_CONTROL result here means the fallback below would fetch this same entry again,
		// so the check stops.
		if (permission.getOperation().equals(PermissionOperations.FULL_CONTROL)) {
			return false;
		}
		
		// Reached when the exact non-FULL_CONTROL entry exists but does not apply. Example: X/VIEW
		// lacks the resource, so X/FULL_CONTROL gets a second chance.
		PermissionKey key = createKey(permissionToCheck.getType(), PermissionOperations.FULL_CONTROL);
		permission = m_permissionsSet.get(key.toString());
		if (permission != null) {
			return permission.appliesOnResource(resource, checkPartial);
		}		
		
		return false;
	}

	private boolean checkAnyPermission(Permission permissionAny, Resource<?> resource, boolean checkPartial) throws PssInternalException {
		
		PermissionType type = permissionAny.getType();
		PermissionOperation operation = permissionAny.getOperation();
		
		// The result is an any-match, so the unspecified HashMap iteration order does not change
		// it.
		for (Permission permission : m_permissionsSet.values()) {
			if (permissionMatches(permission, type, operation)
					&& permission.appliesOnResource(resource, checkPartial)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The type must be equal. The operation must be equal, or the stored permission must be
	 * FULL_CONTROL, which stands for every operation of its type.
	 */
	private boolean permissionMatches(Permission permission, PermissionType type, PermissionOperation operation) {
		return type.equals(permission.getType())
				&& (operation.equals(permission.getOperation())
						|| permission.getOperation().equals(PermissionOperations.FULL_CONTROL));
	}

	private boolean isAny(Permission permission) {
		return permission.getType() instanceof PermissionTypeAny
				|| permission.getOperation() instanceof PermissionOperationAny; 
	}

	/**
	 * Same lookup and FULL_CONTROL fallback as checkPermission, but asks whether the permission is
	 * defined on every resource of the given type.
	 */
	public boolean checkPermissionOnAllResources(Permission permissionToCheck, ResourceType resourceType) throws PssInternalException {
		
		if (isAny(permissionToCheck)) {
			return checkAnyPermissionOnAllResources(permissionToCheck, resourceType);
		}
		
		Permission permission = getPermission(permissionToCheck);
		if (permission == null) {
			return false;
		}
		
		if (permission.definedOnAllResources(resourceType)) {
			return true;
		}
		
		if (permission.getOperation().equals(PermissionOperations.FULL_CONTROL)) {
			return false;
		}
		
		PermissionKey key = createKey(permissionToCheck.getType(), PermissionOperations.FULL_CONTROL);
		permission = m_permissionsSet.get(key.toString());
		if (permission != null) {
			return permission.definedOnAllResources(resourceType);
		}
		return false;
	}

	private boolean checkAnyPermissionOnAllResources(Permission permissionAny, ResourceType resourceType) throws PssInternalException {

		PermissionType type = permissionAny.getType();
		PermissionOperation operation = permissionAny.getOperation();

		for (Permission permission : m_permissionsSet.values()) {
			if (permissionMatches(permission, type, operation)
					&& permission.definedOnAllResources(resourceType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles no "any" permissions. The FULL_CONTROL substitute is used only when the exact key is
	 * missing, never as a second try after a failed check.
	 */
	public boolean allDescendantsPermitted(Permission permissionToCheck, Resource<?> resource) throws PssInternalException {
		
		Permission permission = getPermission(permissionToCheck);
		if (permission == null) {
			return false;
		}
		
		return permission.appliesOnAllDescendants(resource);
	}
	
	// If associate is true, then act as add - put in case that there are no permissions yet
	// otherwise, act as remove - and remove the given resources, proxies or permissions
	public void update(List<Permission> permissions, List<Resource<?>> resources, 
			List<DbProxy> proxies, boolean associate) throws PssInternalException {
		
		// Permissions are updated before resources and proxies, so permissions added in the same
		// call also receive the resource and proxy changes.
		for (Permission permission : permissions) {
			updatePermissions(permission, associate);
		}
		for (Resource<?> resource : resources) {
			updateResources(resource, associate);
		}
		for (DbProxy proxy : proxies) {
			updateProxies(proxy, associate);
		}
	}

	private void updateProxies(DbProxy proxy, boolean associate) throws PssInternalException {
		
		for (Permission permission : m_permissionsSet.values()) {
			permission.updateProxies(proxy, associate);
		}
	}

	/**
	 * BASIC is skipped so its wildcard context is never narrowed or extended.
	 */
	private void updateResources(Resource<?> resource, boolean associate) throws PssInternalException {
		
		for (Permission permission : m_permissionsSet.values()) {
			if (permission.isType(PermissionTypes.BASIC)) continue;
			permission.updateResources(resource, associate);
		}
	}

	/**
	 * Disassociation removes by key, whatever contexts the entry holds. Association stores the
	 * permission only when its key is absent, and leaves any existing entry untouched.
	 */
	public void updatePermissions(Permission permission, boolean associate) throws PssInternalException {

		if (! associate) {
			m_permissionsSet.remove(permission.getKey().toString());
			return;
		}
		
		Permission permissionToUpdate = m_permissionsSet.get(permission.getKey().toString());
		if (permissionToUpdate == null) {
			// assuming that for each permission in this set, all resources from the same type of the
			// 1st permission in the set should be added to the permission
			Permission firstPermission = getFirstPermission();
			if (firstPermission != null) {
				permission.setContexts(firstPermission.getContextsCloned());
			}
			m_permissionsSet.put(permission.getKey().toString(), permission);
		}
	}

	/**
	 * Deletes the role's existing rows first, so links end up matching exactly the permissions now
	 * stored, including BASIC.
	 */
	public void update(DbRole dbRole) throws PssInternalException {
		DbRolesPermissions.deleteByRole(dbRole);
		for (Permission permission : m_permissionsSet.values()) {
			permission.addRoleConnection(dbRole);
		}
	}

	public void verifyDelegation(User user) throws PssInternalException {
		for (Permission permission : m_permissionsSet.values()) {
			permission.verifyDelegation(user);
		}
	}

	/**
	 * Uses getPermission's FULL_CONTROL fallback only, with no second try after a failed
	 * delegation check.
	 */
	public boolean checkDelegation(Permission permissionToCheck, PermissionResourceContext context) throws PssInternalException {
		
		Permission permission = getPermission(permissionToCheck);
		if (permission == null) {
			return false;
		}

		return permission.delegatesContext(context);
	}

	/**
	 * Appends a summary of every permission, including BASIC, to the given root and returns that
	 * same element.
	 */
	public Element getPermissionsSummaryXml(Element root, ResourceType resourceType) throws PssInternalException {

		for (Permission permission : m_permissionsSet.values()) {
			permission.getSummary(resourceType).toXml(root);
		}
		return root;
	}
	
	/**
	 * Returns the type of the first non-BASIC permission, or null when only BASIC is stored or the
	 * map is empty.
	 */
	public ResourceType getResourceType() throws PssInternalException {
		if (m_permissionsSet.isEmpty()) return null;
		Permission firstPermission = getFirstPermission();
		if (firstPermission != null) {
			return firstPermission.getResourceType();
		}
		return null;
	}

	/**
	 * Because HashMap order is not insertion order, which non-BASIC permission comes back is
	 * unspecified when there are several. Callers that read resources, types or proxies from it
	 * depend on the permissions sharing contexts, as updatePermissions arranges.
	 */
	public Permission getFirstPermission() {
		Permission first = null;
		for (Permission permission : m_permissionsSet.values()) {
			if (! permission.getType().equals(PermissionTypes.BASIC)) {
				first = permission;
				break;
			}
		}
		return first;
	}

	public LinkedList<Resource<?>> getResources(ResourceType defaultResourcesType) throws PssInternalException {
		if (m_permissionsSet.isEmpty()) return new LinkedList<Resource<?>>();
		Permission permission = getFirstPermission();
		if (permission != null) {
			return permission.getResources(defaultResourcesType);
		}
		return new LinkedList<Resource<?>>();
	}

	public LinkedList<Permission> getPermissions() {
		LinkedList<Permission> permissions = new LinkedList<Permission>();
		for (Permission permission : m_permissionsSet.values()) {
			if (permission.getType().equals(PermissionTypes.BASIC)) continue;
			permissions.add(permission);
		}
		return permissions;
	}

	/**
	 * True as soon as one context of the first non-BASIC permission targets a ResourceAll or a
	 * ResourceProxy.
	 */
	public boolean containsAnyPermissionOnAllResources(ResourceType defaultResourcesType) throws PssInternalException {
		Permission permission = getFirstPermission();
		if (permission != null) {
			for (PermissionResourceContext context : permission.getContexts()) {
				Resource<?> resource = context.getResource();
				if ((resource instanceof ResourceAll
							|| resource instanceof ResourceProxy)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Collects the full proxy list into a HashSet to drop duplicates.
	 */
	public HashSet<DbProxy> getProxies(ResourceType defaultResourcesType) throws PssInternalException {
		HashSet<DbProxy> proxies = new HashSet<DbProxy>();
		for (DbProxy dbProxy : getProxiesFullList(defaultResourcesType)) {
			proxies.add(dbProxy);
		}
		return proxies;
	}

	/**
	 * Chooses a source in three cases. With no non-BASIC permission it returns every proxy known
	 * to ResourceTypeProxy. For a TECHNOLOGY resource type it returns the proxies named in the
	 * first permission's contexts. Otherwise it returns the proxies of each resource, keeping
	 * duplicates.
	 */
	public List<DbProxy> getProxiesFullList(ResourceType defaultResourcesType) throws PssInternalException {
		if (m_permissionsSet.isEmpty()) return new LinkedList<DbProxy>();

		ResourceType resourceType = getResourceType(); 
		if (resourceType == null) {
			List<DbProxy> proxies = new LinkedList<DbProxy>();
			for (Resource<?> resource : ResourceTypeProxy.getInstance().getResources()) {
				// The cast requires every resource from ResourceTypeProxy to be a ResourceProxy.
				proxies.add(((ResourceProxy)resource).getActualResource());
			}
			return proxies;
		}
		if (resourceType.getName().equals("TECHNOLOGY")) {
			List<DbProxy> proxies = new LinkedList<DbProxy>();
			for (DbProxy dbProxy : getFirstPermission().getProxiesFromContexts()) {
				proxies.add(dbProxy);
			}
			return proxies;
		}
		
		List<DbProxy> proxies = new LinkedList<DbProxy>();
		for (Resource<?> resource : getResources(defaultResourcesType)) {
			proxies.addAll(resource.getResourceProxies());
		}
		return proxies;
	}
	
	/**
	 * Mirrors the resource check with context matching: the exact key or its FULL_CONTROL
	 * substitute first, then a FULL_CONTROL second try when a non-FULL_CONTROL entry fails.
	 */
	public boolean checkPermission(Permission permissionToCheck, PermissionResourceContext context) throws PssInternalException {
		Permission permission = getPermission(permissionToCheck);
		if (permission == null) {
			return false;
		}
		if (permission.appliesOnContext(context)) {
			return true;
		}
		if (permission.getOperation().equals(PermissionOperations.FULL_CONTROL)) {
			return false;
		}
		PermissionKey key = createKey(permissionToCheck.getType(), PermissionOperations.FULL_CONTROL);
		permission = m_permissionsSet.get(key.toString());
		if (permission != null) {
			return permission.appliesOnContext(context);
		}		
		return false;
	}

	public void add(Permission permission) throws PssInternalException {
		// Adds the permission without a context, keeping any instance already stored for its key.
		if (! m_permissionsSet.containsKey(permission.getKey().toString())) {
			m_permissionsSet.put(permission.getKey().toString(), permission);
		}
	}

	@Override
	public String toString() {
		// Lists every stored permission, including BASIC, one per line.
		return new EnhancedSet<Permission>(m_permissionsSet.values()).toNiceString("\n");
	}
}
