/*
 * Describes the 2.2 schema as a set of Table objects, one per model class, keyed by a lower-case
 * table name in the inherited m_tables. createTables fills that map, and populateDataFromFile then
 * walks it, handing each table its own key so it can load its rows. createTables must therefore
 * run first, or the load loop has nothing to iterate. getVersion labels this schema "2.2".
 */
package com.sydalia.portal.model.impl.v22;

import com.sydalia.portal.model.DataBase;
import com.sydalia.portal.model.Table;

public class V22DataBaseImpl extends DataBase {	

	@Override
	public void createTables() {
			
		// Each Table is typed by and built with its model class, and the string key is what
		// identifies it afterwards.
		Table<UserModelImpl> user = new Table<UserModelImpl>(UserModelImpl.class);	
		// Keys are lower case and some end in an underscore, unlike the mixed-case TABLE_NAME
		// constants on the model classes. The key, not TABLE_NAME, is what populateDataFromFile
		// passes on.
		m_tables.put("user_", user);
			
		Table<CompanyModelImpl> company = new Table<CompanyModelImpl>(CompanyModelImpl.class);	
		m_tables.put("company", company);
		
		Table<ContactModelImpl> contact = new Table<ContactModelImpl>(ContactModelImpl.class);	
		m_tables.put("contact_", contact);
		
		Table<GroupModelImpl> group = new Table<GroupModelImpl>(GroupModelImpl.class);	
		m_tables.put("group_", group);
		
		Table<LayoutSetModelImpl> layoutset = new Table<LayoutSetModelImpl>(LayoutSetModelImpl.class);	
		m_tables.put("layoutset", layoutset);			
		
		// Link tables such as this one are registered in the same map as the entity tables, with
		// no separate handling.
		Table<UsersGroupsModelImpl> users_groups = new Table<UsersGroupsModelImpl>(UsersGroupsModelImpl.class);	
		m_tables.put("users_groups", users_groups);
			
		Table<UsersRolesModelImpl> users_roles = new Table<UsersRolesModelImpl>(UsersRolesModelImpl.class);	
		m_tables.put("users_roles", users_roles);
		
		Table<AccountModelImpl> account = new Table<AccountModelImpl>(AccountModelImpl.class);	
		m_tables.put("account_", account);		
		
		Table<ResourceModelImpl> resource_ = new Table<ResourceModelImpl>(ResourceModelImpl.class);	
		m_tables.put("resource_", resource_);
		
		Table<PortletPreferencesModelImpl> portletpreferences = new Table<PortletPreferencesModelImpl>(PortletPreferencesModelImpl.class);	
		m_tables.put("portletpreferences", portletpreferences);		

		Table<LayoutModelImpl> layout = new Table<LayoutModelImpl>(LayoutModelImpl.class);	
		m_tables.put("layout", layout);
		
		Table<GroupsPermissionsModelImpl> groupsPermissions = new Table<GroupsPermissionsModelImpl>(GroupsPermissionsModelImpl.class);	
		m_tables.put("groups_permissions", groupsPermissions);
		
		Table<PermissionModelImpl> permission = new Table<PermissionModelImpl>(PermissionModelImpl.class);	
		m_tables.put("permission_", permission);
		
		Table<RoleModelImpl> role = new Table<RoleModelImpl>(RoleModelImpl.class);	
		m_tables.put("role_", role);
		
		Table<UsersPermissionsModelImpl> usersPermissions = new Table<UsersPermissionsModelImpl>(UsersPermissionsModelImpl.class);	
		m_tables.put("users_permissions", usersPermissions);
		
		Table<OrganizationModelImpl> organization = new Table<OrganizationModelImpl>(OrganizationModelImpl.class);	
		m_tables.put("organization_", organization);
		
		Table<RolesPermissionsModelImpl> rolespermissions = new Table<RolesPermissionsModelImpl>(RolesPermissionsModelImpl.class);	
		m_tables.put("roles_permissions", rolespermissions);
		
		Table<UserGroupModelImpl> usergroup = new Table<UserGroupModelImpl>(UserGroupModelImpl.class);	
		m_tables.put("usergroup", usergroup);
		
		Table<UsersUserGroupsModelImpl> usersUserGroups = new Table<UsersUserGroupsModelImpl>(UsersUserGroupsModelImpl.class);	
		m_tables.put("users_usergroups", usersUserGroups);
		
		Table<GroupsUserGroupsModelImpl> groupsUserGroups = new Table<GroupsUserGroupsModelImpl>(GroupsUserGroupsModelImpl.class);	
		m_tables.put("groups_usergroups", groupsUserGroups);
		
		Table<GroupsOrgsModelImpl> groupsOrgs = new Table<GroupsOrgsModelImpl>(GroupsOrgsModelImpl.class);	
		m_tables.put("groups_orgs", groupsOrgs);
		
		// This is the last of 22 registrations.
		Table<UsersOrgsModelImpl> usersOrgs = new Table<UsersOrgsModelImpl>(UsersOrgsModelImpl.class);	
		m_tables.put("users_orgs", usersOrgs);

		
	}
	
	public void populateDataFromFile() {
		m_logger.debug("Starting DB populateDataFromFile");

		// The loop sets no order of its own: tables load in whatever order m_tables yields its
		// keys, which need not match the registration order above.
		for( String tableName : m_tables.keySet() ) {					
			// The wildcard type is enough because the only call made on each table is
			// populateDataFromFile.
			Table<?> table = m_tables.get(tableName);
			// The map key is passed as the table's name for loading.
			table.populateDataFromFile(tableName);
		}
		
		m_logger.debug("Finished DB populateDataFromFile");
	}
	
	@Override
	public String getVersion() {
		// A fixed label for this schema version.
		return "2.2";
	}
	
}
