/*
 * Selects active users from the old database with their contacts, personal groups, resources,
 * layout sets, permissions and role memberships, and gives the kept permissions owner roles in the
 * v9 database. importUsers runs the steps in order because each later step matches keys against
 * rows recorded by an earlier one, starting from the kept users. User, contact, layout set and
 * user-role rows go straight into shared filters from AvailableFilterUtil, fetched when the
 * importer is constructed. Group, resource and permission rows are first gathered in local filters
 * and added to the shared ones by addRowsToGlobalRowFilters.
 */
package com.sydalia.portal.data.importActions.dbImport;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.Table;
import com.sydalia.portal.model.impl.v22.ContactModelImpl;
import com.sydalia.portal.model.impl.v22.GroupModelImpl;
import com.sydalia.portal.model.impl.v22.LayoutSetModelImpl;
import com.sydalia.portal.model.impl.v22.PermissionModelImpl;
import com.sydalia.portal.model.impl.v22.ResourceModelImpl;
import com.sydalia.portal.model.impl.v22.UserModelImpl;
import com.sydalia.portal.model.impl.v22.UsersRolesModelImpl;
import com.sydalia.portal.model.impl.v22.V22DataBaseImpl;
import com.sydalia.portal.model.impl.v9.V9DataBaseImpl;
import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;
import com.sydalia.portal.upgrade.v22.filters.AvailableFilterUtil;
import com.sydalia.portal.upgrade.v22.filters.PrimKeyRowFilter;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.PermissionIdGenerator;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class UserImporter extends ModuleImporter {
	
	private static final Logger m_logger = Logger.getLogger(UserImporter.class.getName());
	
	/**
	 * Shared per-table filters, fetched once at construction and cast to PrimKeyRowFilter; rows
	 * added to them are visible to any other code holding the same filter.
	 */
	private PrimKeyRowFilter m_userRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("User_");
	private PrimKeyRowFilter m_contactRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("Contact_");
	private PrimKeyRowFilter m_groupRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("Group_");
	private PrimKeyRowFilter m_resourceRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("Resource_");
	private PrimKeyRowFilter m_layoutSetRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("LayoutSet");
	private PrimKeyRowFilter m_layoutRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("Layout");
	private PrimKeyRowFilter m_permissionRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("Permission_");
	private PrimKeyRowFilter m_usersRolesRowsFilter = (PrimKeyRowFilter) AvailableFilterUtil.getFilterByTableName("Users_Roles");
	
	/**
	 * Rows chosen by this importer that stay private until addRowsToGlobalRowFilters; later steps
	 * test keys against them.
	 */
	private PrimKeyRowFilter m_localGroupRowsFilter = new PrimKeyRowFilter();
	private PrimKeyRowFilter m_localResourceRowsFilter = new PrimKeyRowFilter();
	private PrimKeyRowFilter m_localPermissionRowsFilter = new PrimKeyRowFilter();
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// 																								 //
	// Super class implementation																	 //
	//																								 //
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	public UserImporter(V22DataBaseImpl v22DataBase, V9DataBaseImpl v9DataBase) {
		super(v22DataBase, v9DataBase);
	}
	
	@Override
	protected boolean executeImport() {

		// Any exception ends the import with false after logging; rows that earlier steps already
		// put into the shared filters remain there.
		try	{
			
			importUsers();
			return true;
		}
		catch (Exception e) {
			
			m_logger.error("Failed to import users.", e);
			return false;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// 																								 //
	// Public/Private Implementation																 //
	//																								 //
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	private void importUsers() throws Exception {
		
		// Order matters: contacts, groups, resources and role memberships are matched to kept
		// users, layout sets to the local groups, permissions to the local resources, and
		// role-permission rows to the local permissions.
		importUserRows();
		importContactRows();
		importGroupRows();
		importResourceRows();
		importLayoutSetRows();
		importPermissionRows();
		importUsersRolesRows();
		createRolesPermissionsRows();
	}
	
	@Override
	protected void addRowsToGlobalRowFilters() {
		
		// Only the three local filters are merged here; the other tables were written directly
		// into their shared filters during the import.
		m_groupRowsFilter.getFilters().addAll(m_localGroupRowsFilter.getFilters());
		m_resourceRowsFilter.getFilters().addAll(m_localResourceRowsFilter.getFilters());
		m_permissionRowsFilter.getFilters().addAll(m_localPermissionRowsFilter.getFilters());
	}
	
	private void importUserRows() {
		
		Table<? extends Model> userTable = m_v22DataBase.getTable("user_");
		
		for (Model userRow : userTable.getRows()) {
			
			UserModelImpl oldUserModel = (UserModelImpl) userRow;
			String oldUserId = oldUserModel.getUserId();
			
			// Users whose id starts with the "liferay.com" prefix are skipped, and so are inactive
			// users.
			if (oldUserId.startsWith("liferay.com")) {
				continue;
			}
			
			if (!oldUserModel.isActive()) {
				continue;
			}
			
			// The whole group table is scanned for every user, testing only groups already in the
			// shared Group_ filter; a user is kept only if none of them has a name equal to the
			// user id ignoring case, e.g. user "jsmith" is dropped when such a group is named
			// "JSmith".
			boolean hasCommunityName = false;
			Table<? extends Model> groupTable = m_v22DataBase.getTable("group_");
			
			for (Model groupRow : groupTable.getRows()) {
				
				GroupModelImpl oldGroupModel = (GroupModelImpl) groupRow;
				
				if (m_groupRowsFilter.contains(oldGroupModel) &&
					oldGroupModel.getName().equalsIgnoreCase(oldUserModel.getUserId())) {
					
					hasCommunityName = true;
				}
			}
			
			if (!hasCommunityName) {
				m_userRowsFilter.addRow(oldUserModel);
			}
		}
	}
	
	private void importContactRows() {
		
		Table<? extends Model> contactTable = m_v22DataBase.getTable("contact_");
		
		for (Model contactRow : contactTable.getRows()) {
			
			ContactModelImpl oldContactModel = (ContactModelImpl) contactRow;
			String oldContactId = oldContactModel.getContactId();
			
			// A contact is kept when its contactId equals the id of a kept user.
			if (m_userRowsFilter.containsPK(oldContactId)) {
				m_contactRowsFilter.addRow(oldContactModel);
			}
		}
	}
	
	private void importGroupRows() {
		
		Table<? extends Model> groupTable = m_v22DataBase.getTable("group_");
		
		for (Model groupRow : groupTable.getRows()) {
			
			GroupModelImpl oldGroupModel = (GroupModelImpl) groupRow;
		
			// Only groups of the user model class whose classPK is a kept user id are selected.
			if (!oldGroupModel.getClassName().equals("com.liferay.portal.model.User")) {
				continue;
			}
			
			String classPK = oldGroupModel.getClassPK();
			
			if (m_userRowsFilter.containsPK(classPK)) {
				m_localGroupRowsFilter.addRow(oldGroupModel);
			}
		}
	}

	private void importResourceRows() {
		
		Table<? extends Model> resourceTable = m_v22DataBase.getTable("resource_");
		
		for (Model resourceRow : resourceTable.getRows()) {
		
			ResourceModelImpl oldResourceModel = (ResourceModelImpl) resourceRow;
			
			// Resources follow the same rule, the user model name plus a primKey that is a kept
			// user id; no scope check is made here.
			if (!oldResourceModel.getName().equals("com.liferay.portal.model.User")) {
				continue;
			}
			
			String oldPrimKey = oldResourceModel.getPrimKey();
			
			if (m_userRowsFilter.containsPK(oldPrimKey)) {
				m_localResourceRowsFilter.addRow(oldResourceModel);
			}
		}
	}
	
	private void importLayoutSetRows() {
		
		Table<? extends Model> layoutSetTable = m_v22DataBase.getTable("layoutset");
		
		for (Model layoutSetRow : layoutSetTable.getRows()) {
			
			LayoutSetModelImpl oldLayoutSetModel = (LayoutSetModelImpl) layoutSetRow;
			String oldUserId = oldLayoutSetModel.getUserId();
			
			if (m_localGroupRowsFilter.containsPK(oldUserId)) {
				m_layoutSetRowsFilter.addRow(oldLayoutSetModel);
			}
		}
	}
	
	private void importPermissionRows() {
		
		Table<? extends Model> permissionTable = m_v22DataBase.getTable("permission_");
		
		for (Model permissionRow : permissionTable.getRows()) {
			
			PermissionModelImpl oldPermissionModel = (PermissionModelImpl) permissionRow;
			String oldResourceId = oldPermissionModel.getResourceId();
			
			// A permission is kept when its resourceId is a resource selected by
			// importResourceRows.
			if (m_localResourceRowsFilter.containsPK(oldResourceId)) {
				m_localPermissionRowsFilter.addRow(oldPermissionModel);
			}
		}
	}

	private void importUsersRolesRows() {
		
		Table<? extends Model> usersRolesTable = m_v22DataBase.getTable("users_roles");
		
		for (Model usersRolesRow : usersRolesTable.getRows()) {
			
			UsersRolesModelImpl oldUsersRolesModel = (UsersRolesModelImpl) usersRolesRow;
			String oldUserId = oldUsersRolesModel.getUserId();
			
			// Role memberships of kept users are written straight into the shared Users_Roles
			// filter.
			if (m_userRowsFilter.containsPK(oldUserId)) {
				m_usersRolesRowsFilter.addRow(oldUsersRolesModel);
			}
		}
	}
	
	private void createRolesPermissionsRows() throws Exception {
		try {
		
			List<Long> newPermissionIds = new ArrayList<Long>();
			
			// Each recorded old permission id is turned into a new Long id through the shared
			// permission id mapper, with a PermissionIdGenerator passed as the generator; all new
			// ids then get owner roles in one call.
			for (Object oldPermissionId : m_localPermissionRowsFilter.getFilters()) {
				
				ValueMapper permissionIdValueMapper = AvailableMappersUtil.getPermissionIdMapper();
				ValueGenerator permissionIdGenerator = new PermissionIdGenerator();
				
				Long newPermissionId = (Long) permissionIdValueMapper.getNewValue(
						oldPermissionId, permissionIdGenerator);
				
				newPermissionIds.add(newPermissionId);
			}
			
			RolesPermissionsCreator.createOwnerRoleForPermissionsIds(m_v9DataBase, newPermissionIds);
		}
		catch (Exception e) {
			
			// The message is logged without the cause, which travels in the rethrown exception;
			// executeImport then logs that exception again.
			m_logger.error("Failed to create roles_permissions for user.");
			throw new Exception("Failed to create roles_permissions for user.", e);
		}
	}
}
