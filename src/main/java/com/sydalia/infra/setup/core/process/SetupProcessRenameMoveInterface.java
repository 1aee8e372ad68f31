package com.sydalia.infra.setup.core.process;

/**
 * Parameter names shared by tier and focal processes for move and rename operations.
 */
public interface SetupProcessRenameMoveInterface {
	
	// when updating ENSURE UPDATE  adding variable for registry - in case of renameentries in tier/focal
	public static final String SETUP_REGISTRY_ADD_PARAMETERS 		= "add-move-rename-script-input";
	// Parameters all support all process's types
	public static final String PARAMETER_FOCAL_ADMIN				= "focal-admin-mode";
	/**
	 * Values marked internal are set by setup itself, not given by the user.
	 */
	public static final String PARAMETER_SERVER_OPERATION			= "server-operation"; //internal
	public static final String PARAMETER_MOVE_PW_DB					= "move-pw-db"; //Internal;
	public static final String PARAMETER_SERVER_OLD 				= "move-rename-old-server-machine-name";
	public static final String PARAMETER_SERVER_NEW 				= "move-rename-new-server-machine-name";
	public static final String PARAMETER_COMPONENT_STILL_ACTIVE		= "component-still-active"; //Internal;
	
}
