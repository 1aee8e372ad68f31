package com.sydalia.autodiscovery.topology;

/**
 * A server (host) in the topology. Its name is the main server name; the global properties a
 * detector finds on the host are kept as the server's properties.
 */
public class Server extends AbstractTopologyEntity {

	private static final long serialVersionUID = -7523418865043907125L;

	/**
	 * @param serverName		the main server name
	 * @param discoveryStatus	PARTIAL for a server only known by name (e.g. from remote connections),
	 * 							FULL for a server that was detected
	 */
	public Server(String serverName, DiscoveryStatus discoveryStatus) {
		super(discoveryStatus);
		setName(serverName);
	}

	@Override
	public Type getType() {
		return Type.SERVER;
	}

	public String getMainServerName() {
		return getName();
	}

	@Override
	public String getServerName() {
		return getMainServerName();
	}

	/**
	 * Sets a server property, replacing its former value(s).
	 */
	public void setServerProperty(String propertyName, String propertyValue) {
		setProperty(propertyName, propertyValue);
	}

	@Override
	public String toString() {
		return "Server: "+getMainServerName()+" discovery status:"+getDiscoveryStatus();
	}
}
