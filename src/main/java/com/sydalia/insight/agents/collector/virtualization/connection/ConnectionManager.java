/*
 * Builds a connector for the given type, passing itself in so the connector can hand a connection
 * back, then connects on a new thread or in the caller's thread; callers poll isConnected or
 * getConnection, which read the shared synchronized field.
 */
package com.sydalia.insight.agents.collector.virtualization.connection;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.agents.collector.virtualization.ObjectsFactory;

public class ConnectionManager {
	/**
	 * Stays null until addConnection is called.
	 */
	Object connection;

	public ConnectionManager(int vcType, ConnectionParams connectionParams, AppLogger logger, boolean asynchronously) {
		DurableConnector connector = ObjectsFactory.getConnector(vcType, connectionParams, this);
		// The async path runs DurableConnector.run, which retries connect with sleeps growing to
		// 120 minutes, so the constructor returns at once; the sync path tries once and ignores
		// the result.
		if (asynchronously) {
			Thread connThread = new Thread(connector, "VCConnector");
			connThread.start();
		} else {
			connector.connect();
		}
	}

	public ConnectionManager(int vcType, ConnectionParams connectionParams, AppLogger logger) {
		this(vcType, connectionParams, logger, true);
	}

	public synchronized void addConnection(Object conn) {
		this.connection = conn;
	}

	public synchronized Object getConnection() {
		return connection;
	}

	public synchronized boolean isConnected() {
		// Connected means only that a non-null object was handed over.
		return (connection != null);
	}
}
