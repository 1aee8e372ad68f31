/*
 * Holds registry path roots and helpers that join server, instance or cluster names onto them with
 * "/". For example, `getWebInstanceRegistryPath("srv1","inst")` yields
 * "/registry/instances/www/srv1/inst".
 */
package com.sydalia.ifweb.upgrade.updates;

import com.sydalia.ifweb.Shared.BaseConstants;

public class Consts extends BaseConstants
{
	public static final String REG_WEB_INSTANCES_PATH = "/registry/instances/www/";
	public static final String REG_WEB_PRODUCT_PATH      = "/registry/products/indepth-web/";
	public static final String FOCALPOINT_REG_PATH = REG_WEB_PRODUCT_PATH + "/focal-point"; 
	public static final String REG_WEB_CLUSTERS_PATH = "/registry/clusters/www/";

	static public String getWebInstanceRegistryPath(String server, String instance)
	{
		return REG_WEB_INSTANCES_PATH + server + "/" + instance; 
	}
	
	static public String getWebClusterRegistryPath(String clusterName)
	{
		return REG_WEB_CLUSTERS_PATH + clusterName;
	}
	
	/**
	 * This is read once from the JVM's line separator when the class loads, so its value depends
	 * on the platform.
	 */
	static public String NEW_LINE_STR = System.getProperty("line.separator");
}
