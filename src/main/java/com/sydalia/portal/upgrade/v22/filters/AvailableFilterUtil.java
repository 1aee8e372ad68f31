/*
 * Static registry from table names to RowFilter instances, so callers ask by table name for the
 * filter that decides whether a row is held. PrimKeyRowFilter entries remember the primary keys
 * added to them. NoRowFilter entries never hold any row. The map is built on the first lookup.
 */
package com.sydalia.portal.upgrade.v22.filters;

import java.util.HashMap;

public class AvailableFilterUtil {
	/**
	 * Each field is a single instance shared across the JVM, so keys added through it stay for
	 * every later lookup of that table.
	 */
	public static RowFilter userRowFilter=new PrimKeyRowFilter();
	public static RowFilter companyRowFilter=new NoRowFilter();
	public static RowFilter contactRowFilter=new PrimKeyRowFilter();
	public static RowFilter groupRowFilter=new PrimKeyRowFilter();
	public static RowFilter layoutSetRowFilter=new PrimKeyRowFilter();
	public static RowFilter usersGroupsRowFilter=new PrimKeyRowFilter();
	public static RowFilter usersRolesRowFilter=new PrimKeyRowFilter();
	public static RowFilter accountRowFilter=new NoRowFilter();
	public static RowFilter resourceRowFilter=new PrimKeyRowFilter();
	public static RowFilter portletpreferencesRowFilter=new PrimKeyRowFilter();
	public static RowFilter layoutRowFilter=new PrimKeyRowFilter();
	public static RowFilter groupsPermissionsRowFilter=new NoRowFilter();
	public static RowFilter permissionRowFilter=new PrimKeyRowFilter();
	public static RowFilter roleRowFilter=new NoRowFilter();
	public static RowFilter usersPermissionsRowFilter=new NoRowFilter();
	public static RowFilter organizationFilter=new PrimKeyRowFilter();
	public static RowFilter rolesPermissionsRowFilter=new NoRowFilter();
	public static RowFilter userGroupRowFilter=new PrimKeyRowFilter();
	public static RowFilter usersUserGroupsRowFilter=new PrimKeyRowFilter();
	public static RowFilter groupsUserGroupsRowFilter=new PrimKeyRowFilter();
	public static RowFilter groupsOrgsRowFilter=new PrimKeyRowFilter();
	public static RowFilter usersOrgsRowFilter=new PrimKeyRowFilter();
	
	/**
	 * Stays null until init runs; the first getFilterByTableName call fills it.
	 */
	public static HashMap<String, RowFilter> map=null;
	
	/**
	 * Builds a new map each time but reuses the same filter objects, so their collected keys
	 * survive a second init. Keys are exact and case-sensitive, for example "User_" with its
	 * trailing underscore.
	 */
	public static void init(){
		map=new HashMap<String, RowFilter>();
		map.put("User_", userRowFilter);
		map.put("Company", companyRowFilter);
		map.put("Contact_", contactRowFilter);
		map.put("Group_", groupRowFilter);
		map.put("LayoutSet", layoutSetRowFilter);
		map.put("Users_Groups", usersGroupsRowFilter);
		map.put("Users_Roles", usersRolesRowFilter);
		map.put("Account_", accountRowFilter);
		map.put("Resource_", resourceRowFilter);
		map.put("PortletPreferences", portletpreferencesRowFilter);
		map.put("Layout", layoutRowFilter);
		map.put("Groups_Permissions", groupsPermissionsRowFilter);
		map.put("Permission_", permissionRowFilter);
		map.put("Role_", roleRowFilter);
		map.put("Users_Permissions", usersPermissionsRowFilter);
		map.put("Organization_", organizationFilter);
		map.put("Roles_Permissions", rolesPermissionsRowFilter);
		map.put("UserGroup", userGroupRowFilter);
		map.put("Users_UserGroups", usersUserGroupsRowFilter);
		map.put("Groups_UserGroups", groupsUserGroupsRowFilter);
		map.put("Groups_Orgs", groupsOrgsRowFilter);
		map.put("Users_Orgs", usersOrgsRowFilter);

	}
	
	/**
	 * Returns null for any table not listed, such as "user_" or "Users".
	 */
	public static RowFilter getFilterByTableName(String tableName){
		if(map==null){
			init();
		}
		return map.get(tableName);
	}
}
