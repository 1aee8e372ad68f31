/*
 * Actions a server-specific connector supports: detect topology, redeploy an application, expose
 * and close its connection.
 */
package com.sydalia.ifweb.install.J2EEDetect;

import java.io.IOException;

public interface WebServerActionsInterface {
	public void redeployApplication(ConnectionInterface connection, Topology.WebApp apl) throws Exception;
	public Topology detect(Main arguments) throws Exception;
	public ConnectionInterface getConnection();
	public void closeConnection() throws IOException;
}
