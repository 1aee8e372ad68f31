package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.topology.ADSocket;
import com.sydalia.autodiscovery.topology.NetworkConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Result of the connections probe. This Class holds the Lists of the Connections of the system.
 */
public class ConnectionProbeResult implements ProbeResult {

	private static final String LOCAL_HOST_IP = "127.0.0.1";
	List<NetworkConnection> m_networkConnections; // The connection table of the system
	Map<Integer, ADSocket> m_localSockets; // The Listener table of the system
	Map<Integer, ADSocket> m_remoteSockets; // The Remote sockets of the system
	
	public ConnectionProbeResult() {
		m_networkConnections = new ArrayList<NetworkConnection> ();
		m_localSockets = new HashMap<Integer, ADSocket> ();
		m_remoteSockets = new HashMap<Integer, ADSocket> ();
	}
	
	/**
	 * Add a network connection to the list.
	 * 
	 * @param networkConnection
	 */
	public void addNetworkConnection(NetworkConnection networkConnection) {
		m_networkConnections.add(networkConnection);
	}
	
	/**
	 * @return list of all the Ip addresses the node contains.
	 */
    public List<String> getIPs() {
        Set <String> ipsSet = new HashSet<String> ();
        addIPsFromAllSockets(ipsSet);
        // The list is a fresh copy, so changes to it do not reach the sockets; its order follows
        // the hash set, not insertion.
        Collection<String> ipsCollection = Collections.unmodifiableCollection(ipsSet);
        List<String> ipsList = new ArrayList<String> (ipsCollection);

        return ipsList;
    }
	

	private void addIPsFromAllSockets(Set <String> ips) {
		for (ADSocket socket:m_localSockets.values())
			addIP(ips, socket.getIp());
		
		for (ADSocket socket:m_remoteSockets.values())
			addIP(ips, socket.getIp());
	}
	
	private void addIP(Set <String> ips, String ip) {
		// The loopback address is left out, so a node with only loopback sockets yields an empty
		// list; the set also drops duplicates that local and remote sockets share.
		if (ip != null && !ip.equals(LOCAL_HOST_IP))
			ips.add(ip);
	}
	
	/**
	 * @return returns the Connections collection.
	 */
	public List<NetworkConnection> getConnections() {
		// The live list is returned, not a copy, so callers that change it change this result.
		return m_networkConnections;
	}
	
	public Map<Integer, ADSocket> getLocalSockets() {
		return m_localSockets;
	}
	
	public Map<Integer, ADSocket> getRemoteSockets() {
		return m_remoteSockets;
	}
	
	@Override
	public String toString() {
		// Only connections and listening sockets are printed; the remote sockets are not part of
		// the text.
		return "\nConnectionProbeResult:" 	+
			"\nNetwork connections\n" 		+ m_networkConnections.toString() +
			"\n\nListeningSockets\n" 	+ m_localSockets.toString();
	}

	public ADSocket addRemoteSocket(ADSocket socket) {
		// Sockets are keyed by their hashCode, so a socket whose hash matches an already stored
		// one is not added; the stored instance is returned instead and callers should use that
		// returned instance.
		ADSocket rc = m_remoteSockets.get(socket.hashCode());
		
		if (rc == null) {
			rc = socket;
			m_remoteSockets.put(socket.hashCode(), socket);
		}
			
		return rc;
	}
	
	public ADSocket addLocalSocket(ADSocket socket) {
		ADSocket rc = m_localSockets.get(socket.hashCode());
		if (rc == null) {
			rc = socket;
			m_localSockets.put(socket.hashCode(), socket);
		}
			
		return rc;
	}
	
}
