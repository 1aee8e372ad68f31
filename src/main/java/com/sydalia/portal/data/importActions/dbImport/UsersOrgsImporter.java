/*
 * Carries user-to-organization links from the database read through m_v22DataBase into
 * usergrouprole rows of the database written through m_v9DataBase. executeImport makes two passes
 * over users_orgs. The first keeps a link only when the global User_ and Organization_ filters
 * already hold both its user and its organization, and stores it in m_localUsersOrgsRowsFilter.
 * The second turns each kept link into usergrouprole rows. addRowsToGlobalRowFilters then merges
 * whatever the first pass stored into the shared Users_Orgs filter.
 */
package com.sydalia.portal.data.importActions.dbImport;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.Table;
import com.sydalia.portal.model.impl.v22.GroupModelImpl;
import com.sydalia.portal.model.impl.v22.UsersOrgsModelImpl;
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

public class UsersOrgsImporter extends ModuleImporter {

	private static final Logger m_logger = Logger.getLogger(UsersOrgsImporter.class.getName());
	
	/*
	 * This filter is needed for the usergrouprole table, we import only users that are in organization
	 */
	private PrimKeyRowFilter m_localUsersOrgsRowsFilter;
	
	public UsersOrgsImporter(V22DataBaseImpl oldDataBase , V9DataBaseImpl newDataBase){
		super(oldDataBase, newDataBase);
		// Filled by importUsersOrgsRows, then read by both createUserGroupRoleRows and
		// addRowsToGlobalRowFilters.
		m_localUsersOrgsRowsFilter = new PrimKeyRowFilter();
	}
	
	@Override
	protected void addRowsToGlobalRowFilters() {
		PrimKeyRowFilter usersGroupRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("Users_Orgs");
		usersGroupRowsFilter.getFilters().addAll(m_localUsersOrgsRowsFilter.getFilters());
	}
	
	@Override
	protected boolean executeImport() {
		try{

			importUsersOrgs();
			return true;
		}catch(Exception e){

			// Any exception from either pass, including the wrapped one from
			// createUserGroupRoleRow, is logged here and reported as false; rows already added to
			// usergrouprole are not removed here.
			m_logger.error("Failed to import UsersOrgs.",e);
			return false;
		}
	}

	private void importUsersOrgs() throws Exception {
		// The order matters, because createUserGroupRoleRows only acts on links this first pass
		// stored in the local filter.
		importUsersOrgsRows();
		createUserGroupRoleRows();
	}

	private void importUsersOrgsRows() {
		PrimKeyRowFilter userRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("User_");
		PrimKeyRowFilter orgRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("Organization_");
 
		Table<? extends Model> usersOrgsTable = m_v22DataBase.getTable("users_orgs");

		for(Model usersOrgsRow : usersOrgsTable.getRows()){

			UsersOrgsModelImpl oldUsersOrgsModel = (UsersOrgsModelImpl) usersOrgsRow;
			String oldUserId = oldUsersOrgsModel.getUserId();
			String oldOrgId = oldUsersOrgsModel.getOrganizationId();

			// Both checks must pass, so a link whose user was imported but whose organization was
			// not (or the reverse) is dropped, and no role row is made for it later.
			if(userRowsFilter.containsPK(oldUserId) && orgRowsFilter.containsPK(oldOrgId)){
				/*
				 * If user and org were imported by any filter, add the relationship to local filter
				 */
				m_localUsersOrgsRowsFilter.addRow(oldUsersOrgsModel);
			}
		}
	}

	private void createUserGroupRoleRows() throws Exception{
		Table<? extends Model> usersOrgsTable = m_v22DataBase.getTable("users_orgs");

		for(Model usersOrgsRow : usersOrgsTable.getRows()){

			UsersOrgsModelImpl oldUsersOrgsModel = (UsersOrgsModelImpl) usersOrgsRow;
			String oldUserId = oldUsersOrgsModel.getUserId();
			String oldOrgId = oldUsersOrgsModel.getOrganizationId();
			
			/*
			 * Pass over the entry only if it is allowed by the previous user-filters and organization-filters
			 */
			if(m_localUsersOrgsRowsFilter.contains(oldUsersOrgsModel)){
				// Each kept link may yield zero, one or several rows, depending on how many
				// organization groups match its organization id.
				createUserGroupRoleRow(oldUserId, oldOrgId);
			}
		}
	}

	private void createUserGroupRoleRow(String oldUserId, String oldOrgId) throws Exception{
		Table<? extends Model> userGroupRoleTable = m_v9DataBase.getTable("usergrouprole");

		try {

			/*                                                            
			 * userId
			 */
			ValueMapper userIdValueMapper = AvailableMappersUtil.getUserIdMapper();
			// Mapped once per link, before the group scan, so every row made for this link carries
			// the same new user id.
			Long newUserId = (Long) userIdValueMapper.getNewValue(oldUserId, new CounterKeyGenerator());

			/*
			 * 'communityId' is mapped from oldOrgId to groupId,
			 */

			Table<? extends Model> groupTable = m_v22DataBase.getTable("group_");
			// The whole group_ table is scanned again for each link; a link whose organization has
			// no group with a matching class name and class PK produces no row.
			for(Model groupRow : groupTable.getRows()){

				GroupModelImpl oldGroupModel = (GroupModelImpl) groupRow;
				String oldClassName = oldGroupModel.getClassName();
				String oldClassPK = oldGroupModel.getClassPK();

				if(oldClassName.equals("com.liferay.portal.model.Organization") && oldClassPK.equals(oldOrgId)){

					String oldGroupId = oldGroupModel.getGroupId();
					/*
					 * GroupId is mapped as before
					 */
					ValueMapper groupIdMapper = AvailableMappersUtil.getGroupIdMapper();
					ValueGenerator groupIdGenerator = new CounterKeyGenerator();
					Long newGroupId = (Long) groupIdMapper.getNewValue(oldGroupId, groupIdGenerator);

					/*
					 * 'roleId'
					 */
					ValueMapper roleIdValueMapper =  AvailableMappersUtil.getRoleIdMapper();
					ValueGenerator roleIdGenerator = new CounterKeyGenerator();
					// The role id is looked up under the fixed key "Community Member" rather than
					// anything taken from the old row.
					Long communityMemberRoleId = (Long) roleIdValueMapper.getNewValue("Community Member",roleIdGenerator);

					UserGroupRoleModelImpl row = (UserGroupRoleModelImpl) userGroupRoleTable.createNewRow();
					row.setUserId(newUserId);
					row.setGroupId(newGroupId);
					row.setRoleId(communityMemberRoleId);

					userGroupRoleTable.addRow(row);
				}
			}

		} catch (Exception e) {
			m_logger.error("Failed to create usergrouprole for org.");
			// Wrapping keeps the cause for the caller; executeImport logs it again and returns
			// false.
			throw new Exception("Failed to create usergrouprole for org.",e);
		}
	}
}
