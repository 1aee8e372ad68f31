package com.sydalia.db.shared;

/**
 * Names of environment variables that mark installed modules.
 */
public class EnvVars {
	
	/**
	 * This environment variable indicates that the Alerts module is installed
	 */
	public final static String ALERTS_INSTALLED = "alertsInstalled";
	
	/**
	 * This environment variable indicates that the Agent module is installed
	 */
	public final static String SYMM_AGENT_INSTALLED = "symmAgentInstalled";
	
}
