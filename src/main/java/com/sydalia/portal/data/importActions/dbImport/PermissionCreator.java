/*
 * Builds permission_ rows in the v9 database, one per action id, adds each one to the table and
 * returns them in action order. Each row gets a permission id from the shared permission id
 * mapper, which is given a null old id and a new PermissionIdGenerator. The first overload takes
 * ids that are already v9 values. The second first maps an old resource id and an old company id
 * through their mappers and then builds the same rows. An empty action array returns an empty list
 * and writes nothing.
 */
package com.sydalia.portal.data.importActions.dbImport;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.Table;
import com.sydalia.portal.model.impl.v9.PermissionModelImpl;
import com.sydalia.portal.model.impl.v9.V9DataBaseImpl;
import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;
import com.sydalia.portal.upgrade.v9.util.PermissionIdGenerator;
import com.sydalia.portal.upgrade.v9.util.ResourceIdGenerator;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class PermissionCreator {

	private static final Logger m_logger = Logger.getLogger(PermissionCreator.class.getName());
	
	/**
	 * Expects newResourceId and newCompanyId to be v9 values already; they are copied unchanged
	 * into every row.
	 */
	public static List<PermissionModelImpl> createPermissionRows(V9DataBaseImpl v9DataBase, 
			Long newResourceId, Long newCompanyId, String[] actionsIds) throws Exception {

		List<PermissionModelImpl> newPermissionRows = new ArrayList<PermissionModelImpl>();
		Table<? extends Model> permissionTable = v9DataBase.getTable("permission_");
		// Duplicate action ids give duplicate rows, each with its own permission id.
		for (String actionId : actionsIds) {
			PermissionModelImpl newRow = (PermissionModelImpl) permissionTable.createNewRow();
			
			Long newPermissionId;
			// A failure while getting the id is logged and rethrown; rows already added for
			// earlier actions stay in the table but are not returned to the caller.
			try {
				ValueMapper permissionIdValueMapper = AvailableMappersUtil.getPermissionIdMapper();
				ValueGenerator permissionIdGenerator = new PermissionIdGenerator();
				String oldPermissionId = null; // In this case we don't need it,
												// the permission id is generated
				newPermissionId = (Long) permissionIdValueMapper.getNewValue(oldPermissionId, permissionIdGenerator);
			} catch (Exception e) {
				m_logger.error("Failed to create permissiionId value", e);
				throw e;
			}

			newRow.setPermissionId(newPermissionId);
			newRow.setActionId(actionId);
			newRow.setResourceId(newResourceId);
			newRow.setCompanyId(newCompanyId);
			
			// The row is written to the table and also collected, so callers can link roles to
			// exactly these rows.
			permissionTable.addRow(newRow);
			newPermissionRows.add(newRow);
		}
		
		return newPermissionRows;
	}

	
	/**
	 * Takes old ids as strings; the resource id mapper gets a ResourceIdGenerator and the company
	 * id mapper a CounterKeyGenerator.
	 */
	public static List<PermissionModelImpl> createPermissionRows(V9DataBaseImpl v9DataBase, 
			String oldResourceId, String oldCompanyId, String[] actionsIds) throws Exception {

		List<PermissionModelImpl> newPermissionRows = new ArrayList<PermissionModelImpl>();
		
		ValueMapper resourceIdValueMapper = AvailableMappersUtil.getResourceIdMapper();
		ValueGenerator resourceIdGenerator = new ResourceIdGenerator();
		// Both ids are mapped once before the loop, so all rows from one call share the same new
		// resource id and company id.
		Long newResourceId = (Long) resourceIdValueMapper.getNewValue(oldResourceId, resourceIdGenerator);

		ValueMapper companyIdValueMapper = AvailableMappersUtil.getCompanyIdMapper();
		ValueGenerator companyIdGenerator = new CounterKeyGenerator();
		Long newCompanyId = (Long) companyIdValueMapper.getNewValue(oldCompanyId, companyIdGenerator);
		
		Table<? extends Model> permissionTable = v9DataBase.getTable("permission_");
		for (String actionId : actionsIds) {
			PermissionModelImpl newRow = (PermissionModelImpl) permissionTable.createNewRow();
			
			Long newPermissionId;
			try {
				ValueMapper permissionIdValueMapper = AvailableMappersUtil.getPermissionIdMapper();
				ValueGenerator permissionIdGenerator = new PermissionIdGenerator();
				String oldPermissionId = null; // In this case we don't need it,
												// the permission id is generated
				newPermissionId = (Long) permissionIdValueMapper.getNewValue(oldPermissionId, permissionIdGenerator);
			} catch (Exception e) {
				m_logger.error("Failed to create permissiionId value", e);
				throw e;
			}

			newRow.setPermissionId(newPermissionId);
			newRow.setActionId(actionId);
			newRow.setResourceId(newResourceId);
			newRow.setCompanyId(newCompanyId);
			
			permissionTable.addRow(newRow);
			newPermissionRows.add(newRow);
		}
		
		return newPermissionRows;
	}
}
