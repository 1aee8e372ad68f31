/*
 * Holds one gatekeeper IP and port pair, set only by the constructor and read back through its two
 * getters.
 */
package com.sydalia.storage.agent.EMC;

public class RemoteGateKeeperData {

	private String gatekeeperIp;
	private String gatekeeperPort;

	public String getGatekeeperIp() {
		return gatekeeperIp;
	}

	public String getGatekeeperPort() {
		return gatekeeperPort;
	}

	public RemoteGateKeeperData(String gkIp, String gkPort) {
		gatekeeperIp = gkIp;
		gatekeeperPort = gkPort;
	}

}
