/*
 * Copies the user-to-group memberships of the old database whose user and group are both in the
 * shared filters, and creates one v9 usergrouprole row for each. importUsersGroupsRows records the
 * kept rows in a local filter. createUserGroupRoleRows then rereads the table and turns each kept
 * row into a row with the mapped user and group ids and the role id mapped from "Community
 * Member". The local filter reaches the shared Users_Groups filter only through
 * addRowsToGlobalRowFilters.
 */
package com.sydalia.portal.data.importActions.dbImport;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.Table;
import com.sydalia.portal.model.impl.v22.UsersGroupsModelImpl;
import com.sydalia.portal.model.impl.v22.V22DataBaseImpl;
import com.sydalia.portal.model.impl.v9.UserGroupRoleModelImpl;
import com.sydalia.portal.model.impl.v9.V9DataBaseImpl;
import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;
import com.sydalia.portal.upgrade.v22.filters.AvailableFilterUtil;
import com.sydalia.portal.upgrade.v22.filters.PrimKeyRowFilter;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;

import org.apache.log4j.Logger;

public class UsersGroupsImporter extends ModuleImporter {
	
	private static final Logger m_logger = Logger.getLogger(UsersGroupsImporter.class.getName());
	
	/**
	 * Membership rows kept by importUsersGroupsRows; createUserGroupRoleRows uses it to pick the
	 * rows to convert.
	 */
	private PrimKeyRowFilter m_localUsersGroupsRowsFilter = new PrimKeyRowFilter();;
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// 																								 //
	// Super class implementation																	 //
	//																								 //
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public UsersGroupsImporter(V22DataBaseImpl v22DataBase, V9DataBaseImpl v9DataBase) {
		super(v22DataBase, v9DataBase);
	}

	@Override
	protected void addRowsToGlobalRowFilters() {
		
		PrimKeyRowFilter usersGroupRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("Users_Groups");
		usersGroupRowsFilter.getFilters().addAll(m_localUsersGroupsRowsFilter.getFilters());
	}
	
	@Override
	protected boolean executeImport() {

		// Any exception is logged and reported as false; usergrouprole rows added before the
		// failure stay in the v9 table.
		try	{
			
			importUsersGroups();
			return true;
		}
		catch (Exception e) {
			
			m_logger.error("Failed to import UsersGroups.", e);
			return false;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// 																								 //
	// Public/Private Implementation																 //
	//																								 //
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	private void importUsersGroups() throws Exception {
		
		// Must run in this order, since createUserGroupRoleRows converts only the rows recorded by
		// importUsersGroupsRows.
		importUsersGroupsRows();
		createUserGroupRoleRows();
	}
	
	private void importUsersGroupsRows() {
		
		PrimKeyRowFilter userRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("User_");
		PrimKeyRowFilter groupRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("Group_");
		Table<? extends Model> usersGroupsTable = m_v22DataBase.getTable("users_groups");
		
		for (Model usersGroupsRow : usersGroupsTable.getRows()) {
		
			UsersGroupsModelImpl oldUsersGroupsModel = (UsersGroupsModelImpl) usersGroupsRow;
			
			String oldUserId = oldUsersGroupsModel.getUserId();
			String oldGroupId = oldUsersGroupsModel.getGroupId();
			
			// Both sides must already be in the shared User_ and Group_ filters, which other
			// importers fill; a row missing either is dropped.
			if (!userRowsFilter.containsPK(oldUserId)) {
				continue;
			}
			
			if (!groupRowsFilter.containsPK(oldGroupId)) {
				continue;
			}
			
			m_localUsersGroupsRowsFilter.addRow(oldUsersGroupsModel);
		}
	}
	
	private void createUserGroupRoleRows() throws Exception {
		
		Table<? extends Model> usersGroupsTable = m_v22DataBase.getTable("users_groups");
		
		for (Model usersGroupsRow : usersGroupsTable.getRows()) {
	
			UsersGroupsModelImpl oldUsersGroupsModel = (UsersGroupsModelImpl) usersGroupsRow;
			
			String oldUserId = oldUsersGroupsModel.getUserId();
			String oldGroupId = oldUsersGroupsModel.getGroupId();
			
			// Rows are matched with contains on the row itself, so only rows recorded above are
			// converted, each into one usergrouprole row.
			if (!m_localUsersGroupsRowsFilter.contains(oldUsersGroupsModel)) {
				continue;
			}
			
			createUserGroupRoleRow(oldUserId, oldGroupId);
		}
	}
	
	private void createUserGroupRoleRow(String oldUserId, String oldGroupId) throws Exception {

		Table<? extends Model> userGroupRoleTable = m_v9DataBase.getTable("usergrouprole");
		
		try {
			// User id
			ValueMapper userIdValueMapper = AvailableMappersUtil.getUserIdMapper();
			// Each old id becomes a new Long through its shared mapper, with a new
			// CounterKeyGenerator passed as the generator.
			Long newUserId = (Long) userIdValueMapper.getNewValue(oldUserId, new CounterKeyGenerator());
			
			// Group id
			ValueMapper groupIdMapper = AvailableMappersUtil.getGroupIdMapper();
			ValueGenerator groupIdGenerator = new CounterKeyGenerator();
			Long newGroupId = (Long) groupIdMapper.getNewValue(oldGroupId, groupIdGenerator);
			
			// Role id
			ValueMapper roleIdValueMapper = AvailableMappersUtil.getRoleIdMapper();
			ValueGenerator roleIdGenerator = new CounterKeyGenerator();
			// The role id is looked up with the fixed key "Community Member", so every row created
			// here gets the same role.
			Long communityMemberRoleId = (Long) roleIdValueMapper.getNewValue("Community Member", roleIdGenerator);
			
			// New usergrouprole row
			UserGroupRoleModelImpl row = (UserGroupRoleModelImpl) userGroupRoleTable.createNewRow();
	
			row.setUserId(newUserId);
			row.setGroupId(newGroupId);
			row.setRoleId(communityMemberRoleId);
			
			userGroupRoleTable.addRow(row);
		}
		catch (Exception e) {
			
			// The cause is attached to the rethrown exception rather than logged here;
			// executeImport logs it.
			m_logger.error("Failed to create usergrouprole for community.");
			throw new Exception("Failed to create usergrouprole for community.", e);
		}
	}
}
