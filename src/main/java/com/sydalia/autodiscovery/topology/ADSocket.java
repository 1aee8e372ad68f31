package com.sydalia.autodiscovery.topology;

import java.util.Set;

/**
 * Represents a socket: a network address (IP plus port), optionally with the
 * process that owns it.
 */

public class ADSocket extends AbstractTopologyBasicEntity implements Cloneable{
	/**
	 * Used for both pid and ppid when the process is not known; toString leaves out any id equal
	 * to this value.
	 */
	private static final long serialVersionUID = 9204705772555594577L;
	public static final long UNKNOWN_PROCESS_ID = -1;
	private Long m_port;
	private String m_serverName;
	private Long m_pid = new Long( UNKNOWN_PROCESS_ID );
	private Long m_ppid = new Long( UNKNOWN_PROCESS_ID );
	private Boolean m_isServerSocket;
	private String m_ip;
	private String m_processName;
	private String m_userName;
	private Server m_detectionServer;
	private String m_detectionServerName;
	private Boolean m_isLocalSocket;
	private ADSocket m_twinSocket;// holds the twin socket of this socket

	private Set<NetworkConnection> m_connectionsAsLocal;// All the ADConnections in which this socket is the local socket
	private Set<NetworkConnection> m_connectionsAsRemote;// All the ADConnections in which this socket is the remote socket
	private Set<InstanceSocket> m_instanceSockets;// All the InstanceSocket in which this socket is the local socket

	public ADSocket(String detectionServerName, String ip,  long _port, boolean isServerSocket, boolean isLocalSocket, TopologyEntity.DiscoveryStatus discoveryStatus){
		// Delegates with pid and ppid -1 (UNKNOWN_PROCESS_ID) and no user or process name.
		this(detectionServerName, ip, _port, isServerSocket, isLocalSocket, -1, -1, null, null, discoveryStatus);
	}

	public ADSocket(String detectionServerName, String ipArg, long _port, boolean isServerSocket, boolean isLocalSocket, long _pid, long _ppid, String userName, String processName, TopologyEntity.DiscoveryStatus discoveryStatus){
		super(discoveryStatus);
		m_ip = ipArg;
		m_port = new Long(_port);
		m_isServerSocket = new Boolean(isServerSocket);
		//process id of the process associated with the socket
		m_pid = _pid;
		m_ppid = new Long(_ppid);
		m_userName = userName;
		m_processName = processName;
		m_isLocalSocket = new Boolean(isLocalSocket);

		m_detectionServerName = detectionServerName;

		// Runs last, because it reads m_ip, m_isLocalSocket and m_detectionServerName, which are
		// set above.
		manipulateServerName();

	}


	/**
	 * Calculates the server name of this socket, based on the socket properties (whether it was a local or remote socket, m_ip, m_detectionServer)
	 */
	private void manipulateServerName(){
		// A null or loopback name is worked out again on each call, so once a detection server is
		// set, getServerName returns its main name instead of the stored name or ip.
		if(m_serverName == null || m_serverName.equals("127.0.0.1")){

			//local sockets and sockets with ip 127.0.0.1 take the name of the detection server
			if(m_isLocalSocket || m_ip.equals("127.0.0.1")){
				if(m_detectionServer != null){
					m_serverName = m_detectionServer.getMainServerName();
				} else if(m_detectionServerName != null){
					m_serverName = m_detectionServerName;
				} else {
					m_serverName = m_ip;
				}
			} else{//remote socket whose ip is not 127.0.0.1: the server name is the ip
				m_serverName = m_ip;
			}
		}
	}



	/**
	 * Leaves every field null, pid and ppid aside; getServerName, hashCode and equals need ip,
	 * port and isLocalSocket set first.
	 */
	public ADSocket() {
	}
	@Override
	public TopologyEntity.Type getType() {
		return TopologyEntity.Type.SOCKET;
	}

	public String getIp() {
		return m_ip;
	}
	public void setIp(String _ip) {
		m_ip = _ip;
	}

	public Long getPort() {
		return m_port;
	}
	private void setPort(Long _port) {
		m_port = _port;
	}

	public Long getPid() {
		return m_pid;
	}
	private void setPid(Long _pid) {
		m_pid = _pid;
	}
	public Long getPpid() {
		return m_ppid;
	}
	private void setPpid(Long _ppid) {
		m_ppid = _ppid;
	}

	public String getServerName() {
		// Recomputed before returning, so the result can change after setDetectionServer or setIp.
		manipulateServerName();
		return m_serverName;
	}

	/**
	 * Never null: a set detection server wins over the stored name, and "" is the last fallback.
	 */
	public String getDetectionServerName() {

		String rc;

		if(m_detectionServer != null){
			rc = m_detectionServer.getMainServerName();
		} else if(m_detectionServerName != null){
			rc = m_detectionServerName;
		} else {
			rc = "";
		}

		return rc;
	}
	public Boolean getIsServerSocket() {
		return m_isServerSocket;
	}
	private void setIsServerSocket(Boolean isServerSocket) {
		m_isServerSocket = isServerSocket;
	}
	public int hashCode(){
		String socketKey;

		//sockets with a real ip are keyed by the ip alone; others also by the detection server name
		if(m_ip == null || m_ip.equals("127.0.0.1")){
			socketKey = getDetectionServerName();
		} else{
			socketKey = "";
		}

		socketKey = socketKey+"_"+(m_ip == null ? "" : m_ip);
		socketKey = socketKey+"_"+m_port+"_"+m_isLocalSocket;

		return socketKey.hashCode();
	}

	public Object clone(){
		try {
			// Shallow copy: the clone shares the twin socket, the detection server and the
			// connection sets.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// should not happen
			return new RuntimeException("Clone not supported",e);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ADSocket: detection server name:"+getDetectionServerName()+" isServerSocket:"+m_isServerSocket);
		sb.append(" Port:"+m_port);
		// Unboxed compare against -1, so a null pid or ppid here throws NullPointerException.
		if(m_pid!=-1){
			sb.append(" Pid:"+m_pid);
		}
		if(m_ppid!=-1){
			sb.append(" PPid:"+m_ppid);
		}
		if(m_ip != null) {
			sb.append(" IP:"+m_ip);
		}
		if(m_userName!=null){
			sb.append(" User name:"+m_userName);
		}
		if(m_processName!=null){
			sb.append(" Process name:"+m_processName);
		}
		return sb.toString();
	}
	public String getProcessName() {
		return m_processName;
	}
	private void setProcessName(String _processName) {
		m_processName = _processName;
	}
	private void setUserName(String _userName) {
		m_userName = _userName;
	}
	public String getUserName() {
		return m_userName;
	}
	/**
	 * Two sockets are considered equal if they have the same ip (or, without ip, the same name),
	 * the same port and the same isLocalSocket value.
	 */
	public boolean equals(Object obj) {

		if (obj == this){
			return true;
		}

		boolean equalsResult = false;
		if(obj instanceof ADSocket){
			ADSocket socket2 = (ADSocket)obj;
			String ip2 = socket2.getIp();
			/**
			 * Both ip must be null or both must be not null. If not null
			 * then check that ip is the same
			 */
			//In case the two sockets should be compared in both cases, according to the name/ip
			equalsResult = ((m_ip==null && ip2==null && getDetectionServerName().equals(socket2.getServerName())) || (m_ip!=null && ip2 != null && m_ip.equals(ip2)))
				&& m_port.equals(socket2.getPort()) && m_isLocalSocket.equals(socket2.getIsLocalSocket());
			//In case the sockets should be compared according to their detection server names
			if(equalsResult && m_ip!=null && m_ip.equals("127.0.0.1")){
				equalsResult = getDetectionServerName().equals(socket2.getDetectionServerName());
			}

		}
		return equalsResult;
	
	}

	/**
	 * Example: server name "db1" and port 1521 give "db1:1521". Calling this can change the
	 * socket's stored server name.
	 */
	public static String createSocketDescription(ADSocket socket){

		StringBuilder sb = new StringBuilder(socket.getServerName());
		sb.append(":");
		sb.append(socket.getPort());

		return sb.toString();
	}
	private Server getDetectionServer() {
		return m_detectionServer;
	}
	public void setDetectionServer(Server server) {
		m_detectionServer = server;
	}
	public Boolean getIsLocalSocket() {
		return m_isLocalSocket;
	}
	private void setIsLocalSocket(Boolean isLocalSocket) {
		m_isLocalSocket = isLocalSocket;
	}
	public ADSocket getTwinSocket() {
		return m_twinSocket;
	}
	public void setTwinSocket(ADSocket twinSocket) {
		m_twinSocket = twinSocket;
	}
	/**
	 * Private accessors with no callers in this class; they exist only as property accessors.
	 */
	private Set<NetworkConnection> getConnectionsAsLocal() {
		return m_connectionsAsLocal;
	}
	private void setConnectionsAsLocal(Set<NetworkConnection> connectionsAsLocal) {
		m_connectionsAsLocal = connectionsAsLocal;
	}
	private Set<NetworkConnection> getConnectionsAsRemote() {
		return m_connectionsAsRemote;
	}
	private void setConnectionsAsRemote(Set<NetworkConnection> connectionsAsRemote) {
		m_connectionsAsRemote = connectionsAsRemote;
	}
	private Set<InstanceSocket> getInstanceSockets() {
		return m_instanceSockets;
	}
	private void setInstanceSockets(Set<InstanceSocket> instanceSockets) {
		m_instanceSockets = instanceSockets;
	}

	private void setServerName(String _serverName) {
		m_serverName = _serverName;
	}
}
