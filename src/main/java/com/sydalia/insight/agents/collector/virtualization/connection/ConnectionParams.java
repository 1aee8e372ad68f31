package com.sydalia.insight.agents.collector.virtualization.connection;

/**
 * Class to hold MetaData connection parameters. Each child class may inherit this one and extend with
 * additional parameters specific for particular vendor implementation.
 */
public class ConnectionParams {
	/** Virtual Center machine host or IP address. */
	public String host;
	
	/** Virtual Center port number. */
	public int port;
	
	/** Virtual Center user name. */
	public String user;
	
	/** Virtual Center user password. */
	public String pass;
	
	/** Enables to use SOAP over SSL protocol for secured communications with Virtual Center */
	public boolean useSSL;
	
	/** Enables to use server certificate for SSL communications with Virtual Center */
	public boolean useCert;
}
