/*
 * Holds the string constants shared by the roles code. They cover a predefined-queries file name,
 * variable names for user and role ids, a manager role name, keys for permission type and
 * operation, and keys naming a resource and its levels.
 */
package com.sydalia.shared.util.roles.core;

public class RolesConsts {
	public static final String ROLES_PREDEFINED_QUERIES_FILE 					= "in_roles.xml";

	public static final String USER_ID_VARIABLE 								= "user-id";
	public static final String ROLE_ID_VARIABLE 								= "role-id";

	public static final String I3_MANAGER_ROLE_NAME		 						= "Precise Manager";

	/**
	 * These two keys carry the two halves of a permission: its type and its operation.
	 */
	public static final String PERMISSION_TYPE_PARAMETER		 				= "permission-type";
	public static final String PERMISSION_OPERATION_PARAMETER		 			= "permission-operation";

	/**
	 * These six keys identify a resource: its type, plus a code or name for each level from
	 * technology down to server.
	 */
	public static final String RESOURCE_TYPE					 				= "resource-type";
	public static final String RESOURCE_TECHNOLOGY_CODE					 		= "technology-code";
	public static final String RESOURCE_ENVIRONMENT_NAME	 					= "environment-name";
	public static final String RESOURCE_APPTIER_NAME					 		= "apptier-name";
	public static final String RESOURCE_INSTANCE_NAME					 		= "instance-name";
	public static final String RESOURCE_SERVER_NAME					 			= "server-name";

	public static final String SELECTED_PARAMETER			 					= "selected";
}
