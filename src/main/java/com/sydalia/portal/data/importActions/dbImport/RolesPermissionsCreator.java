/*
 * Writes roles_permissions rows in the v9 database that tie permission ids to role ids. A role id
 * is obtained by passing the role name as the old value to the shared role id mapper, with a
 * CounterKeyGenerator. The two owner methods give every listed permission to the Owner role and
 * resolve its id once per call. createRolesPermissionsRows instead picks roles for each permission
 * from a map keyed by action id.
 */
package com.sydalia.portal.data.importActions.dbImport;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.Table;
import com.sydalia.portal.model.impl.v9.PermissionModelImpl;
import com.sydalia.portal.model.impl.v9.RolesPermissionsModelImpl;
import com.sydalia.portal.model.impl.v9.V9DataBaseImpl;
import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class RolesPermissionsCreator {

	private static final Logger m_logger = Logger.getLogger(RolesPermissionsCreator.class.getName());

	public static void createOwnerRoleForPermissions(V9DataBaseImpl v9DataBase, List<PermissionModelImpl> permissionRows) 
			throws Exception {
		
		Table<? extends Model> rolesPermissionsTable = v9DataBase.getTable("roles_permissions");

		// Resolved before the loop, so an empty list still causes one role id lookup but adds no
		// rows.
		Long ownerRoleId = getRoleId("Owner");
		for (PermissionModelImpl permissionRow : permissionRows) {
			RolesPermissionsModelImpl newRow = (RolesPermissionsModelImpl) rolesPermissionsTable.createNewRow();
			newRow.setPermissionId(permissionRow.getPermissionId());
			newRow.setRoleId(ownerRoleId);

			rolesPermissionsTable.addRow(newRow);
		}
	}
	
	/**
	 * Gives the same result as createOwnerRoleForPermissions, but takes bare permission ids
	 * instead of rows.
	 */
	public static void createOwnerRoleForPermissionsIds(V9DataBaseImpl v9DataBase, List<Long> permissionIds) 
			throws Exception {
		
		Table<? extends Model> rolesPermissionsTable = v9DataBase.getTable("roles_permissions");

		Long ownerRoleId = getRoleId("Owner");
		for (Long permissionId : permissionIds) {
			RolesPermissionsModelImpl newRow = (RolesPermissionsModelImpl) rolesPermissionsTable.createNewRow();
			newRow.setPermissionId(permissionId);
			newRow.setRoleId(ownerRoleId);

			rolesPermissionsTable.addRow(newRow);
		}
	}


	public static void createRolesPermissionsRows(V9DataBaseImpl v9DataBase, List<PermissionModelImpl> permissionRows, 
			HashMap<String, String[]> actionsRoles) throws Exception {
		
		Table<? extends Model> rolesPermissionsTable = v9DataBase.getTable("roles_permissions");
		
		for (PermissionModelImpl permissionRow : permissionRows) {
			// Actions with no map entry get no role rows; each listed role adds one row, so a role
			// named twice adds two rows for the same permission.
			String[] roles = actionsRoles.get(permissionRow.getActionId());
			if (roles != null) {
				for (String role : roles) {
					addRolesPermissionsRow(rolesPermissionsTable, role, permissionRow);
				}
			}
		}
	}

	
	private static void addRolesPermissionsRow(Table<? extends Model> rolesPermissionsTable, String role,
			PermissionModelImpl permissionRow) throws Exception {
		// The role id is looked up again for every row, unlike in the owner methods.
		Long roleId = getRoleId(role);
		Long permissionId = permissionRow.getPermissionId();
		
		addRolesPermissionsRow(rolesPermissionsTable, roleId, permissionId);
	}

	private static void addRolesPermissionsRow(Table<? extends Model> rolesPermissionsTable, Long roleId, Long permissionId) {
		RolesPermissionsModelImpl newRow = (RolesPermissionsModelImpl)rolesPermissionsTable.createNewRow();
		newRow.setPermissionId(permissionId);
		newRow.setRoleId(roleId);
		
		rolesPermissionsTable.addRow(newRow);
	}

	private static Long getRoleId(String roleName) throws Exception {
		ValueMapper roleIdValueMapper = AvailableMappersUtil.getRoleIdMapper();
		ValueGenerator roleIdGenerator = new CounterKeyGenerator();
		return (Long) roleIdValueMapper.getNewValue(roleName, roleIdGenerator);
	}
}
