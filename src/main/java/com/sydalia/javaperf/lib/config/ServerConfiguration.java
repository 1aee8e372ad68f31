package com.sydalia.javaperf.lib.config;

import java.util.Iterator;

/**
 * An interface for the servers configuration
 */
public interface ServerConfiguration {
	/**
	 * The returned names are the keys accepted by getServerPath.
	 */
	public Iterator getServerNames();
	
	public String getServerPath(String serverName);
}
