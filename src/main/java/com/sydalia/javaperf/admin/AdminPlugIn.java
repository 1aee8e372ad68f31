package com.sydalia.javaperf.admin;

import com.sydalia.javaperf.plugin.AbstractPlugIn;
import com.sydalia.javaperf.plugin.PlugInManager;

/**
 * Provides administrative functions for installing, removing and managing the
 * various J2EE PSWRC Agent components.
 * 
 * <p>
 * Unless otherwise noted, any method on this interface may throw a 
 * <code>NullPointerException</code> if a <code>null</code> argument 
 * is passed to the method.
 *
 **/

public abstract class AdminPlugIn extends AbstractPlugIn {

	
	/*********************************************************************
	 * Statics
	 */
	
	/**
	 * Returns singleton instance to this interface.
	 **/
	public static AdminPlugIn getInstance() {

		// Looks the plug-in up by package name on each call, so the result is whatever
		// PlugInManager registered under that name. The cast fails with ClassCastException if that
		// plug-in is not an AdminPlugIn.
		AdminPlugIn aif =
			(AdminPlugIn)PlugInManager.getInstance().getPlugIn(
				"com.sydalia.javaperf.admin");
				
		// May be null when no plug-in is registered under that name, and callers that chain a
		// getter then throw NullPointerException.
		return aif;
		
	}
	
	
	/*********************************************************************
	 * Constructors
	 */
	
	/**
	 * Constructs a AdminPlugIn.
	 **/
	AdminPlugIn() {
		// Do nothing
		return;
	}
	
	
	/*********************************************************************
	 * Public methods
	 */

	/**
	 * Returns the host name of the collector machine to connect. 
	 **/
	public abstract String getCollectorHost();
	
	/**
	 * Returns the port number of the collector machine to connect. 
	 **/
	public abstract int getCollectorPort();
	
	/**
	 * Use this method to register a managed server with the collector.
	 * @param collectorInformation An array containing all the information need to register with the collector.
	 				This information includes the collector host name, the collector port number, the managed host name 
	 			    and the managed server name.<p><B>Note:</b> The last entry in the array is the server name of the managed
	 			    server that is being instrumented.
	 * @throws Exception
	 */
	public abstract void addServer(String[] collectorInformation) throws Exception;
	
	/**
	 * Use this method to change the name of the collector host or the port of the collector.
	 * @param collectorConfig This specifies the new configuration for the collector. This
	 * 	array must contain two positions. The first position indicates the name of the collector host
	 * 	and the second portion represents the new port number of the collector.
	 * @throws Exception
	 */
	public abstract void updateCollectorConfig(String[] collectorConfig) throws Exception;	
	
}
