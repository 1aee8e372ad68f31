/*
 * Selects the rows of the old (v22) database that belong to user groups, and builds permission and
 * owner-role rows for them in the v9 database. The steps run in a fixed order because each one
 * filters on keys recorded by an earlier one. The chain goes from user groups to their groups,
 * then the groups' layout sets and the individual-scope resources, then new permissions per
 * resource and owner roles for them, and last the user and group memberships. Selected rows
 * collect in private PrimKeyRowFilter fields and reach the shared per-table filters from
 * AvailableFilterUtil only through addRowsToGlobalRowFilters.
 */
package com.sydalia.portal.data.importActions.dbImport;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.Table;
import com.sydalia.portal.model.impl.v22.GroupModelImpl;
import com.sydalia.portal.model.impl.v22.GroupsUserGroupsModelImpl;
import com.sydalia.portal.model.impl.v22.LayoutSetModelImpl;
import com.sydalia.portal.model.impl.v22.ResourceModelImpl;
import com.sydalia.portal.model.impl.v22.UserGroupModelImpl;
import com.sydalia.portal.model.impl.v22.UsersUserGroupsModelImpl;
import com.sydalia.portal.model.impl.v22.V22DataBaseImpl;
import com.sydalia.portal.model.impl.v9.PermissionModelImpl;
import com.sydalia.portal.model.impl.v9.V9DataBaseImpl;
import com.sydalia.portal.upgrade.v22.filters.AvailableFilterUtil;
import com.sydalia.portal.upgrade.v22.filters.PrimKeyRowFilter;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class UserGroupImporter extends ModuleImporter {
	
	private static final Logger m_logger = Logger.getLogger(UserGroupImporter.class.getName());	

	/**
	 * Local filters holding the rows chosen by this importer; later steps test keys against them,
	 * and addRowsToGlobalRowFilters adds their contents to the shared filters.
	 */
	private PrimKeyRowFilter m_localUserGroupRowsFilter = new PrimKeyRowFilter();
	private PrimKeyRowFilter m_localGroupRowsFilter = new PrimKeyRowFilter();
	private PrimKeyRowFilter m_localResourceRowsFilter = new PrimKeyRowFilter();
	private PrimKeyRowFilter m_localLayoutSetRowsFilter = new PrimKeyRowFilter();
	private PrimKeyRowFilter m_localUsersUserGroupsRowsFilter = new PrimKeyRowFilter();
	private PrimKeyRowFilter m_localGroupsUserGroupsRowsFilter = new PrimKeyRowFilter();
	
	/**
	 * Permission rows created in the v9 database by createPermissionRows, kept so that
	 * createRolesPermissionsRows can give each one an owner role.
	 */
	private List<PermissionModelImpl> m_newPermissionRows = new ArrayList<PermissionModelImpl>();
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// 																								 //
	// Super class implementation																	 //
	//																								 //
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public UserGroupImporter(V22DataBaseImpl v22DataBase, V9DataBaseImpl v9DataBase) {
		super(v22DataBase, v9DataBase);
	}

	@Override
	protected void addRowsToGlobalRowFilters() {
		
		// Each shared filter is looked up by table name and cast to PrimKeyRowFilter; the local
		// entries are merged in with addAll, so entries other importers already placed there are
		// kept.
		PrimKeyRowFilter groupRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("Group_");
		PrimKeyRowFilter resourceRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("Resource_");
		PrimKeyRowFilter userGroupRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("UserGroup");
		PrimKeyRowFilter layoutSetRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("LayoutSet");
		PrimKeyRowFilter usersUserGroupSetRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("Users_UserGroups");
		PrimKeyRowFilter groupsUserGroupSetRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("Groups_UserGroups");
		
		groupRowsFilter.getFilters().addAll(m_localGroupRowsFilter.getFilters());
		resourceRowsFilter.getFilters().addAll(m_localResourceRowsFilter.getFilters());
		userGroupRowsFilter.getFilters().addAll(m_localUserGroupRowsFilter.getFilters());
		layoutSetRowsFilter.getFilters().addAll(m_localLayoutSetRowsFilter.getFilters());
		usersUserGroupSetRowsFilter.getFilters().addAll(m_localUsersUserGroupsRowsFilter.getFilters());
		groupsUserGroupSetRowsFilter.getFilters().addAll(m_localGroupsUserGroupsRowsFilter.getFilters());
	}

	@Override
	protected boolean executeImport() {

		// Any exception from a step ends the import with false after logging; steps that finished
		// earlier keep what they recorded in the local filters and in m_newPermissionRows.
		try	{
			
			importUserGroups();
			return true;
		}
		catch (Exception e) {
			
			m_logger.error("Failed to import user groups.", e);
			return false;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// 																								 //
	// Public/Private Implementation																 //
	//																								 //
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	private void importUserGroups() throws Exception {
		
		// Order matters: each step reads filters filled by the ones before it, and
		// createRolesPermissionsRows only sees permissions already accumulated by
		// createPermissionRows.
		importUserGroupRows();
		importGroupRows();
		importLayoutSetRows();
		importResourceRows();
		createPermissionRows();
		createRolesPermissionsRows();
		importUsersUserGroupsRows();
		importGroupsUSerGroupsRows();
	}
	
	private void importUserGroupRows() {
		
		Table<? extends Model> userGroupTable = m_v22DataBase.getTable("usergroup");
		
		// Every row of the usergroup table is added, with no condition; the later steps select
		// their rows by matching keys against this set.
		for (Model userGroupRow : userGroupTable.getRows()) {
			
			UserGroupModelImpl oldUserGroupModel = (UserGroupModelImpl) userGroupRow;
			
			m_localUserGroupRowsFilter.addRow(oldUserGroupModel);
		}
	}
	
	private void importGroupRows() {
		
		Table<? extends Model> groupTable = m_v22DataBase.getTable("group_");
		
		for (Model groupRow : groupTable.getRows()) {
			
			GroupModelImpl oldGroupModel = (GroupModelImpl) groupRow;
			
			// Only groups whose class name is the user-group model class are considered, and of
			// those only ones whose classPK names a kept user group, e.g. a group with classPK 42
			// is kept when user group 42 was added above.
			if (!oldGroupModel.getClassName().equals("com.liferay.portal.model.UserGroup")) {
				continue;
			}
			
			String oldClassPK = oldGroupModel.getClassPK();
			
			if (m_localUserGroupRowsFilter.containsPK(oldClassPK)) {
				m_localGroupRowsFilter.addRow(oldGroupModel);
			}
		}
	}

	private void importLayoutSetRows() {
		
		Table<? extends Model> layoutSetTable = m_v22DataBase.getTable("layoutset");
		
		for (Model layoutSetRow : layoutSetTable.getRows()) {
			
			LayoutSetModelImpl oldLayoutSetModel = (LayoutSetModelImpl) layoutSetRow;
			String oldGroupId = oldLayoutSetModel.getGroupId();
			
			// A layout set is kept when its groupId is a group selected by importGroupRows, so
			// this step must run after that one.
			if (m_localGroupRowsFilter.containsPK(oldGroupId)) {
				m_localLayoutSetRowsFilter.addRow(oldLayoutSetModel);
			}
		}
	}

	private void importResourceRows() {
		
		Table<? extends Model> resourceTable = m_v22DataBase.getTable("resource_");
		
		for (Model resourceRow : resourceTable.getRows()) {
		
			ResourceModelImpl oldResourceModel = (ResourceModelImpl) resourceRow;
			
			// A resource passes three checks in turn: it names the user-group model class, its
			// primKey is a kept user group, and its scope is exactly "individual"; failing any one
			// skips it.
			if (!oldResourceModel.getName().equals("com.liferay.portal.model.UserGroup")) {
				continue;
			}
			
			String oldPrimKey = oldResourceModel.getPrimKey();
			
			if (!m_localUserGroupRowsFilter.containsPK(oldPrimKey)) {
				continue;
			}
			
			if (!oldResourceModel.getScope().equals("individual")) {
				continue;
			}
			
			m_localResourceRowsFilter.addRow(oldResourceModel);
		}
	}
	
	private void createPermissionRows() throws Exception {
		
		Table<? extends Model> oldResourceTable = m_v22DataBase.getTable("resource_");
		
		for (Model resourceRow : oldResourceTable.getRows()) {
		
			ResourceModelImpl oldResourceModel = (ResourceModelImpl) resourceRow;
			
			// The resource table is read again and only rows selected by importResourceRows are
			// used; for each, PermissionCreator builds v9 permission rows for the user-group
			// actions from the resource id and company id, and the results are accumulated.
			if (!m_localResourceRowsFilter.contains(oldResourceModel)) {
				continue;
			}
			
			String resourceId = oldResourceModel.getResourceId();
			String companyId = oldResourceModel.getCompanyId();
			
			List<PermissionModelImpl> newPermissionsRows = PermissionCreator.createPermissionRows(
					m_v9DataBase, resourceId, companyId, PermissionModelImpl.USERGROUP_PERMISSION_ACTIONS);
			
			m_newPermissionRows.addAll(newPermissionsRows);
		}
	}
	
	private void createRolesPermissionsRows() throws Exception {
		// Passes every permission accumulated by createPermissionRows in a single call.
		RolesPermissionsCreator.createOwnerRoleForPermissions(m_v9DataBase, m_newPermissionRows);
	}
	
	private void importUsersUserGroupsRows() {
		
		// A membership is kept only when both sides are known: the user group was selected here
		// and the user is in the shared User_ filter, which other importers fill.
		PrimKeyRowFilter userRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("User_");
		Table<? extends Model> oldUsersUserGroupsTable = m_v22DataBase.getTable("users_usergroups");
		
		for (Model usersUserGroupsRow : oldUsersUserGroupsTable.getRows()) {
		
			UsersUserGroupsModelImpl usersUserGroupsModel = (UsersUserGroupsModelImpl) usersUserGroupsRow;
			
			String oldUserId = usersUserGroupsModel.getUserId();
			String oldUserGroupId = usersUserGroupsModel.getUserGroupId();
			
			if (!m_localUserGroupRowsFilter.containsPK(oldUserGroupId)) {
				continue;
			}
			
			if (!userRowsFilter.containsPK(oldUserId)) {
				continue;
			}
			
			m_localUsersUserGroupsRowsFilter.addRow(usersUserGroupsModel);
		}
	}

	private void importGroupsUSerGroupsRows() {
		
		// The group side is checked against the shared Group_ filter as it stands when this runs,
		// not against m_localGroupRowsFilter, whose entries reach that filter through
		// addRowsToGlobalRowFilters.
		PrimKeyRowFilter groupRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("Group_");
		Table<? extends Model> oldGroupsUserGroupsTable = m_v22DataBase.getTable("groups_usergroups");
		
		for (Model groupsUserGroupsRow : oldGroupsUserGroupsTable.getRows()) {
		
			GroupsUserGroupsModelImpl groupsUserGroupsModel = (GroupsUserGroupsModelImpl) groupsUserGroupsRow;
			
			String oldGroupId = groupsUserGroupsModel.getGroupId();
			String oldUserGroupId = groupsUserGroupsModel.getUserGroupId();
			
			if (!m_localUserGroupRowsFilter.containsPK(oldUserGroupId)) {
				continue;
			}
			
			if (!groupRowsFilter.containsPK(oldGroupId)) {
				continue;
			}
			
			m_localGroupsUserGroupsRowsFilter.addRow(groupsUserGroupsModel);
		}
	}
}
