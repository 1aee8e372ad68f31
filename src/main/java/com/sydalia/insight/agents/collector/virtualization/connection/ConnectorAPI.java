package com.sydalia.insight.agents.collector.virtualization.connection;

/**
 * An Interface for the connector. 
 */
public interface ConnectorAPI {
	
	/**
	 * Connect to source according to the connection parameters.
	 * 
	 * @return the success status.
	 */
	int connect();

	/**
	 * Disconnect from source.
	 */
	void disconnect();

}
