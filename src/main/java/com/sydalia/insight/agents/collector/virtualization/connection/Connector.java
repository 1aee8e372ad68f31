package com.sydalia.insight.agents.collector.virtualization.connection;

import com.sydalia.end2end.shared.AppLogger;

/**
 * The Class Connector.
 */
public abstract class Connector implements ConnectorAPI {
	/**
	 * These codes are also process exit codes of Verifier: zero for success, negatives for
	 * failures.
	 */
	public static final int SUCCESS = 0;
	public static final int UNKNOWN_HOST_ERROR = -1;
	public static final int ARGUMENTS_ERROR = -2;
	public static final int AUTHENTICATION_ERROR = -3;
	public static final int UNKNOWN_VI_TYPE = -4;
	/**
	 * Verifier reports any exception from building or running a verifier with this code.
	 */
	public static final int UNKNOWN_ERROR = -5;
	public static final int WRONG_USAGE = -6;

	/**
	 * Holds connection specific parameters.
	 */
	protected ConnectionParams connectionParams;

	/**
	 * The connection manager that receives the connection made by the connector.
	 */
	protected ConnectionManager connectionManager;

	/** Flag that holds the current connection status. */
	protected boolean isConnected = false;

	/** The logger */
	AppLogger logger;

	/**
	 * Connect to MetaData server according to the connection parameters.
	 * 
	 * @return the success status.
	 */
	@Override
	public abstract int connect();

	/* (non-Javadoc)
	 * @see ConnectorAPI#disconnect()
	 */
	@Override
	public abstract void disconnect();

	/**
	 * Constructor.
	 * 
	 * @param connectionParams the connection parameters.
	 * @param connManager the connection manager.
	 */
	public Connector(ConnectionParams connectionParams, ConnectionManager connManager) {
		// Keeps references to the given objects; later changes to the parameters are seen by the
		// connector.
		this.connectionParams = connectionParams;
		connectionManager = connManager;
	}

}
