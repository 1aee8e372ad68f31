/*
 * Holds the shared constants for the installer code: three debug output targets, the platform line
 * separator, technology codes paired with their display names, and the keys of the install script
 * parameters.
 */
package com.sydalia.ifweb.install.InstrumentationInstaller;

public class CommonConstants {
	/**
	 * These three debug targets are plain static ints that any code can reassign.
	 */
	public static int DEBUG_FILE = 0;

	public static int DEBUG_SCREEN = 1;

	public static int DEBUG_LOG = 2;
	
	public static final String NEW_LINE_STR = System.getProperty("line.separator");
	
	/**
	 * Each code pairs with the _STR name that follows; CommonUtils converts between the two and
	 * falls back to the Web entries.
	 */
	public static final String TECH_WEB_NUM = "0";
	
	public static final String TECH_SAP_NUM = "1";
	
	public static final String TECH_ORACLE_APPS_NUM = "2";
	
	public static final String TECH_SIEBEL_NUM = "4";
	
	public static final String TECH_PEOPLESOFT_NUM = "5";
	
	public static final String TECH_WEB_STR = "Web";
	
	public static final String TECH_SAP_STR = "SAP WAS";
	
	public static final String TECH_SIEBEL_STR = "Siebel";

	public static final String TECH_PEOPLESOFT_STR = "PeopleSoft";
	
	public static final String TECH_ORACLE_APPS_STR = "Oracle Applications";
	
	// install script params
	public static final String INSTALL_PARAM_INSTANCE_ADMIN_MODE = "instance-admin-mode";
    public static final String INSTALL_PARAM_SERVER_NAME_OLD = "move-rename-instance-old-name";
    public static final String INSTALL_PARAM_SERVER_NAME_NEW = "move-rename-instance-new-name";
	
}
