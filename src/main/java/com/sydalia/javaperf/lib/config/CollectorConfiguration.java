/*
 * Read-only collector settings; the port is returned as a String.
 */
package com.sydalia.javaperf.lib.config;

public interface CollectorConfiguration 
{
	public String getName();
	public String getPort();	
	public int getSmartlinkFilesWaitTime();
	public String getCollapseSql();
}
