package com.sydalia.insight.agents.collector.virtualization.connection;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;

/**
 * The Class DurableConnector.
 * Implementation of all techniques that are needed for building durable connectors,
 * like threading and self awareness for connection state. 
 */
public abstract class DurableConnector extends Connector implements Runnable {
	/**
	 * Hides the isConnected field of Connector; the two flags are separate.
	 */
	protected boolean isConnected = false;
	
	/** The Logger */
	AppLogger logger;

	/**
	 * Constructor.
	 * 
	 * @param connectionParams the connection parameters.
	 * @param connectionManager the connection manager.
	 */
	public DurableConnector(ConnectionParams connectionParams, ConnectionManager connectionManager) {
		super(connectionParams, connectionManager);
	}
	
	public void run() {
		// Retry until connected, backing off up to the last interval
		int[] timeToSleepMin = { 1, 2, 5, 15, 60, 120 };
		int index = 0;
		boolean bTryToConnect = true;
		try {
			// Never ends while connect fails, since bTryToConnect is never cleared; only success
			// or an exception stops the thread.
			do {
				if (this
						.connect() == Connector.SUCCESS) {
					return;
				}
				E2EUtils.safeSleepMinute(
						timeToSleepMin[index],logger);
						if (index < timeToSleepMin.length - 1) {
							index++;
						}
			} while(bTryToConnect);
		}catch (Exception ex) {
			// Any exception ends the retry loop for good and leaves the manager without a
			// connection.
			ex.printStackTrace(); 
		}
	}
}
