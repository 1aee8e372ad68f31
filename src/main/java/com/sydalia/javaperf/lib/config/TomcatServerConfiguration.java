package com.sydalia.javaperf.lib.config;

import java.util.Iterator;

/**
 * A wrapper for the configuration object.
 */
public interface TomcatServerConfiguration {

	/**
	 * Database type names; DEFAULT_POOL is a pool name usable with the per-pool accessors.
	 */
	public static final String MYSQL = "mysql";
	
	public static final String ORACLE = "oracle";
			
    public static final String DEFAULT_POOL = "jdbc/Archive Agent";
    
    /**
     * The per-pool setters change values in memory; save persists them.
     */
    public void save() throws Exception;
    
    /**
     * Every per-pool getter and setter takes one of these names as its key.
     */
    public Iterator getPoolNames();
    
    public String getDatabase(String poolName);
    
    public String getUser(String poolName);
    
    public String getHost(String poolName);
    
    public int getPort(String poolName);
    
    public String getURL(String poolName);
    
    public String getSSID(String poolName);
    
    public String getDatabaseDriver(String poolName);
    
    public void setDatabase(String poolName, String database);
    
    public void setUser(String poolName, String user);
    
    public void setHost(String poolName, String host);
    
    public void setPort(String poolName, int port);
    
    public void setSSID(String poolName, String ssid);
    
    /**
     * Returns the communication protocol.
     * @return the protocol
     */
    public String getCommunicationProtocol();
    
    /**
     * Returns the HTTP port defined for the server.
     * @return the http port
     */
    public String getHttpPort();
    
    /**
     * Returns true if the server is configured to
     *  use SSL on the HTTP port. 
     * @return the https enabled flag
     */
    public boolean getHttpsEnabled();
    
    /**
     * Sets the HTTPs enabled flag
     * @param enabled the https enabled
     */
    public void setHttpsEnabled(boolean enabled);
}
