/*
 * Describes the 9.0 database as a set of named Table objects and fills it from a 2.2 database.
 * createTables registers one Table per model class in m_tables under its table name.
 * importDataBase then runs a fixed series of importers, each built on the old database and this
 * one, and afterwards copies every table of the old database into the table of the same name here.
 * An importer that reports failure only adds a warning, so the import still goes on to the generic
 * table loop. createTables has to run before importDataBase, since that loop finds each new table
 * by name in the map createTables fills.
 */
package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.data.importActions.dbImport.CommunityImporter;
import com.sydalia.portal.data.importActions.dbImport.GroupsOrgsImporter;
import com.sydalia.portal.data.importActions.dbImport.OrganizationImporter;
import com.sydalia.portal.data.importActions.dbImport.UserGroupImporter;
import com.sydalia.portal.data.importActions.dbImport.UserImporter;
import com.sydalia.portal.data.importActions.dbImport.UsersGroupsImporter;
import com.sydalia.portal.data.importActions.dbImport.UsersOrgsImporter;
import com.sydalia.portal.model.DataBase;
import com.sydalia.portal.model.Table;
import com.sydalia.portal.model.impl.v22.V22DataBaseImpl;

public class V9DataBaseImpl extends DataBase{

	public V9DataBaseImpl() {}

	/**
	 * Each key is the name the import loop uses to pair an old table with a new one. A key here
	 * must therefore match the name the 2.2 database uses for the same table, trailing underscore
	 * included, as in "user_" or "group_".
	 */
	public void createTables() {
		
		// Each Table is typed by, and built from, the model class of the rows it holds.
		Table<UserModelImpl> user = new Table<UserModelImpl>(UserModelImpl.class);
		m_tables.put("user_", user);
		
		Table<CompanyModelImpl> company = new Table<CompanyModelImpl>(CompanyModelImpl.class);
		m_tables.put("company", company);
		
		Table<ContactModelImpl> contact = new Table<ContactModelImpl>(ContactModelImpl.class);
		m_tables.put("contact_", contact);
		
		Table<GroupModelImpl> group = new Table<GroupModelImpl>(GroupModelImpl.class);
		m_tables.put("group_", group);
	
		Table<LayoutSetModelImpl> layoutset = new Table<LayoutSetModelImpl>(LayoutSetModelImpl.class);
		m_tables.put("layoutset", layoutset);
		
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

		Table<ResourceCodeModelImpl> resourcecode = new Table<ResourceCodeModelImpl>(ResourceCodeModelImpl.class);
		m_tables.put("resourcecode", resourcecode);
		
		Table<RolesPermissionsModelImpl> rolespermissions = new Table<RolesPermissionsModelImpl>(RolesPermissionsModelImpl.class);
		m_tables.put("roles_permissions", rolespermissions);

		Table<UserGroupRoleModelImpl> usergrouprole = new Table<UserGroupRoleModelImpl>(UserGroupRoleModelImpl.class);
		m_tables.put("usergrouprole", usergrouprole);
		
		Table<UserGroupModelImpl> usergroup = new Table<UserGroupModelImpl>(UserGroupModelImpl.class);
		m_tables.put("usergroup", usergroup);
		
		Table<UsersUserGroupsModelImpl> usersUserGroups = new Table<UsersUserGroupsModelImpl>(UsersUserGroupsModelImpl.class);
		m_tables.put("users_usergroups", usersUserGroups);
		
		Table<GroupsUserGroupsModelImpl> groupsUserGroups = new Table<GroupsUserGroupsModelImpl>(GroupsUserGroupsModelImpl.class);
		m_tables.put("groups_usergroups", groupsUserGroups);

		Table<GroupsOrgsModelImpl> groupsOrgs = new Table<GroupsOrgsModelImpl>(GroupsOrgsModelImpl.class);
		m_tables.put("groups_orgs", groupsOrgs);
		
		Table<UsersOrgsModelImpl> usersOrgs = new Table<UsersOrgsModelImpl>(UsersOrgsModelImpl.class);
		m_tables.put("users_orgs", usersOrgs);
		
	}

	/**
	 * The 9.0 returned here only shows up in the import start log line. Input is accepted by
	 * comparing the other database's version with 2.2, not with this value.
	 */
	public String getVersion() {
		return "9.0";
	}
	
	/**
	 * Copies a 2.2 database into this one. The importers and the table loop all write into this
	 * database's tables, so createTables must already have been called.
	 */
	public void importDataBase(DataBase other){
		// The version check guards the cast below. Only a database reporting 2.2 gets past it; any
		// other version is logged as an error and returns at once, with nothing imported.
		if(!other.getVersion().equals("2.2")){
			m_logger.error("Cannot import DataBase of version:" + other.getVersion() + ". Only version 2.2 is supported.");
			return;
		}
		
		V22DataBaseImpl oldDataBase = (V22DataBaseImpl)other;
		
		m_logger.info("Starting DB import from DB version " + other.getVersion() + " to DB version " + getVersion());
		
		// Communities go first, then users, organizations and user groups, then the three link
		// tables. Each importer returns false when it fails, which only logs a warning, so every
		// later importer still runs.
		CommunityImporter communityImporter = new CommunityImporter(oldDataBase, this);
		if(!communityImporter.executeAction()){
			m_logger.warn("Failed to import communities data. Related tables and rows may not be imported correctly");
		}

		UserImporter userImporter = new UserImporter(oldDataBase, this);
		if(!userImporter.executeAction()){
			m_logger.warn("Failed to import users data. Related tables and rows may not be imported correctly.");
		}
		
		OrganizationImporter orgImporter = new OrganizationImporter(oldDataBase, this);
		if(!orgImporter.executeAction()){
			m_logger.warn("Failed to import organization data. Related tables and rows may not be imported correctly.");
		}
		
		UserGroupImporter userGroupImporter = new UserGroupImporter(oldDataBase, this);
		if(!userGroupImporter.executeAction()){
			m_logger.warn("Failed to import userGroup data. Related tables and rows may not be imported correctly.");
		}

		UsersGroupsImporter usersGroupsImporter = new UsersGroupsImporter(oldDataBase, this);
		if(!usersGroupsImporter.executeAction()){
			m_logger.warn("Failed to import UsersGroups data. Related tables and rows may not be imported correctly.");
		}
		
		GroupsOrgsImporter groupsOrgsImporter = new GroupsOrgsImporter(oldDataBase, this);
		if(!groupsOrgsImporter.executeAction()){
			m_logger.warn("Failed to import GroupsOrgs data. Related tables and rows may not be imported correctly.");
		}
		
		UsersOrgsImporter usersOrgsImporter = new UsersOrgsImporter(oldDataBase, this);
		if(!usersOrgsImporter.executeAction()){
			m_logger.warn("Failed to import UsersOrgs data. Related tables and rows may not be imported correctly.");
		}
		
		//Generic method to import all the possible tables
		for (String tableName : other.getTablesMapping().keySet()){
			// Tables are paired by name: for each name in the old database, the table stored under
			// that key by createTables is fetched here.
			Table<?> oldTable = other.getTablesMapping().get(tableName);
			Table<?> newTable = this.getTablesMapping().get(tableName);
			m_logger.debug("Importing table " + tableName);
			// Each new table copies from its old counterpart and is also handed both whole
			// databases, this one and the old one.
			newTable.importTableData(oldTable, this, other);
		}
		
		// Also logged when importers failed, since those failures only produce warnings and never
		// stop the import.
		m_logger.info("Finished DB import");
	}
}
