/*
 * Builds Permission objects from their type and operation. It can build one permission from its
 * two string values, or list every valid type-and-operation pair across all types. It can also
 * list the valid permissions of one type other than full control. Validity is decided by
 * Permission.isValid, and produce also calls verifyPermission.
 */
package com.sydalia.shared.util.roles.core.permissions;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperation;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperations;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionType;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionTypes;

import java.util.Collections;
import java.util.LinkedList;

public class PermissionsFactory {

	/**
	 * Both strings are looked up by value in the type and operation registries, and the result is
	 * checked by verifyPermission before it is returned.
	 */
	public static Permission produce(String permissionType, String permissionOperation) throws PssInternalException {
		
		PermissionType type = PermissionTypes.getPermissionByValue(permissionType);
		PermissionOperation operation = PermissionOperations.getOperationByValue(permissionOperation);
		
		Permission permission = new Permission(type, operation);
		permission.verifyPermission();
		
		return permission;
	}
	
	/**
	 * returns all the valid permissions in the system - the permissions are sorted within and grouped by permission type (e.g. MONITOR permissions will be grouped together, CONFIGURE will be in 
	 * another group and so on).
	 */
	public static LinkedList<Permission> getAllPermissions() throws PssInternalException {

		LinkedList<Permission> permissions = new LinkedList<Permission>();	
		LinkedList<PermissionType> permissionTypes = PermissionTypes.getInstance().getList();
		LinkedList<PermissionOperation> permissionOperations = PermissionOperations.getInstance().getList();
		
		for (PermissionType permissionType : permissionTypes) {
			//BASIC permissions are skipped
			if (permissionType.equals(PermissionTypes.BASIC)){
				continue;
			}
			
			LinkedList<Permission> typePermission = new LinkedList<Permission>();
			for (PermissionOperation permissionOperation : permissionOperations) {
				Permission permission = new Permission(permissionType, permissionOperation);
				if (permission.isValid()){
					typePermission.add(permission);
				}
			}
			
			// Sorting happens per type, with Permission's natural ordering, before the group is
			// appended, so the groups keep the registry's type order.
			Collections.sort(typePermission);
			
			permissions.addAll(typePermission);
		}
		
		return permissions;
	}
	
	
	/**
	 * Pairs the given type with every registered operation except FULL_CONTROL and keeps the valid
	 * pairs. The result is the set of permissions that full control of that type covers, in
	 * registry order.
	 */
	public static LinkedList<Permission> getFullControlDependencies(PermissionType permissionType) throws PssInternalException{
		LinkedList<Permission> dependencies = new LinkedList<Permission>();
		LinkedList<PermissionOperation> permissionOperations = PermissionOperations.getInstance().getList();

		for (PermissionOperation permissionOperation : permissionOperations) {
			if (permissionOperation.equals(PermissionOperations.FULL_CONTROL)){
				continue;
			}
			Permission permission = new Permission(permissionType, permissionOperation);
			if (permission.isValid()){
				dependencies.add(permission);
			}
		}
		
		return dependencies;
		
	}
}
