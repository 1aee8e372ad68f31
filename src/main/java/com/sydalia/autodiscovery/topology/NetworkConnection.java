package com.sydalia.autodiscovery.topology;

/**
 * A network connection between a local socket and a remote socket, as reported by the
 * connection probes (netstat, lsof).
 */
public class NetworkConnection extends AbstractConnection {

	private static final long serialVersionUID = -4216513829016413975L;
	// the transport protocol, in lower case, e.g. "tcp"
	private String m_protocol;

	/**
	 * @param localSocket		the socket on the probed host
	 * @param remoteSocket		the socket on the other side of the connection
	 * @param direction		the connection direction, seen from the local socket
	 * @param protocol			the transport protocol
	 * @param discoveryStatus	discovery status
	 */
	public NetworkConnection(ADSocket localSocket, ADSocket remoteSocket, ConnectionDirection direction,
			String protocol, DiscoveryStatus discoveryStatus) {
		super(localSocket, remoteSocket, direction, discoveryStatus);
		m_protocol = protocol;
	}

	public String getProtocol() {
		return m_protocol;
	}
}
