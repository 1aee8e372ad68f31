package com.sydalia.autodiscovery.shared.session;

import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.shared.util.logger.Level;

/**
 * Holds all the needed properties to open a connection to a remote server.
 *
 */
public class ConnectionProperties implements Cloneable {	
	
	/**    
	 * The <code>User name</code>. 
	 */
	private String m_user;
	
	/**    
	 * The <code>Password</code>. 
	 */
	private String m_password;	
	
	/**    
	 * The <code>hostID</code>. 
	 */
	private Integer m_serverId;
	
	/**   
	 * The <code>Host network name</code>. 
	 */
	private String m_hostName;
	
	/**    
	 * The <code>Host operating system type</code>. 
	 */
	private String m_hostOSType;
	
	/**    
	 * The <code>Host port</code>. 
	 */
	private int m_hostPort = -1;
	
	/**
	 * Timeout per session in milliseconds. 
	 * if not set, the Auto-Discovery default value will be used.
	 */
	private long m_sessionTimeout = -1;
	
	/**
	 * Timeout to get back reply from  connecting to remote server in mms. 
	 * if not set, the Auto-Discovery default value will be used.
	 */
	private long m_connectionTimeout = -1;

	/**
	 * Socket timeout. When open socket, how long to hang in read.
	 * if not set, the Auto-Discovery default value will be used.
	 */
	private long m_soTimeout = -1;
	
	/**
	 * Whether a secured session is enforced.
	 */
	private boolean m_enforceSecuredSession;

    /**
     * Constructor.
     * @param serverId The server ID.
     * @param hostname The <code>Host name</code>.    
     * @param hostOSType The <code>Host operating system type</code>.
     * @param user The <code>User name</code>.
     * @param password The <code>Password</code>.
     */
	public ConnectionProperties(Integer serverId, String hostname, String hostOSType, String user, String password) {
		//by default we do not enforce secured session
		this(serverId, hostname, hostOSType,user,password, false);
	}
	
    /**
     * Constructor.
     * @param serverId The server ID.
     * @param hostname The <code>Host name</code>.    
     * @param hostOSType The <code>Host operating system type</code>.
     * @param user The <code>User name</code>.
     * @param password The <code>Password</code>.
     * @param enforceSecuredSession m_enforceSecuredSession
     */
	public ConnectionProperties(Integer serverId, String hostname, String hostOSType, String user, String password, boolean enforceSecuredSession) {
		// Port and all timeouts stay at -1, meaning unset, until their setters are called.
		m_serverId = serverId;
		m_hostName = hostname;
		m_user = user;
		m_hostOSType = hostOSType;
		m_password = password;
		m_enforceSecuredSession = enforceSecuredSession;
	}

	/**
	 * override clone, - defined in Object and Cloneable
	 * This function implements the <code>Cloneable</code> methods, by returning a shallow clone of the object.
	 * 
	 * @return <code>Object</code> - cloned object.
	 */
	@Override
	public Object clone() {
        try {
            // The copy is shallow, but every field is a primitive, a String or an Integer. Setters
            // on the clone therefore never change the original.
            return (ConnectionProperties) super.clone();
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so this branch is not reached; it falls back to
            // returning the same instance.
            ADLogger.sharedlogger.log(Level.WARNING, "1005012",new Object[]{this},e);
            //should not happen
            return this;
        }
	}	
	
	/**
	 * Getter for the Host OS type.
	 * 
	 * @return A <code>String</code> which its value is the Host OS type.
	 */
	public String getHostOSType()
	{
		return m_hostOSType;
	}
	
	/**
	 * Setter for the Host OS type.
	 * 
	 * @param os The Host OS type. 
	 */
	public void setHostOSType(String os)
	{
		m_hostOSType = os;
	}
	
	/**
	 * Getter for the User name.
	 * 
	 * @return A <code>String</code> which its value is the user's name.
	 */
	public String getUser() {
		return m_user;
	}
	
	/**
	 * Setter for the User name.
	 * 
	 * @param userName The User name. 
	 */
	public void setUser(String userName) {
		m_user = userName;
	}

	/**
	 *
	 * Getter for the user's Password.
	 * 
	 * @return A <code>String</code> which its value is the user's password.
	 */
	public String getPassword() {
		return m_password;
	}	
	
	/**
	 * Setter for the user's Password.
	 * 
	 * @param password The user's password. 
	 */
	public void setPassword(String password) {
		m_password = password;
	}
	
	/**
	 * Getter for the Host name.
	 * 
	 * @return A <code>String</code> which its value is the Host name.
	 */
	public String getHostName() {
		return m_hostName;
	}
	
	/**
	 * Setter for the Host name.
	 * 
	 * @param hostName The Host name. 
	 */
	public void setHostName(String hostName) {
		m_hostName = hostName;
	}

	/**
	 * Get the session timeout
	 * @return session Timeout in milliseconds 
	 */
	public long getSessionTimeout(){
		return m_sessionTimeout;
	}
	/**
	 * Set the session timeout
	 * @param timeout in milliseconds 
	 */
	public void setSessionTimeout(long timeout){
		m_sessionTimeout = timeout;
	}
	/**
	 * Get the Timeout for connecting to remote server
	 * @return Timeout in milliseconds 
	 */
	public long getConnectionTimeout(){
		return m_connectionTimeout;
	}
	/**
	 * Set the Timeout for connecting to remote server
	 * @param timeout in milliseconds 
	 */
	public void setConnectionTimeout(long timeout){
		m_connectionTimeout = timeout;
	}
	
	/**
	 * Getter for the Host port
	 * 
	 * @return An int for the Host Port 
	 */
	public int getHostPort()
	{
		return m_hostPort;
	}
	
	/**
	 * Setter for the Host Port
	 * @param port Int port for the host.
	 */
	public void setHostPort(int port)
	{
		m_hostPort = port;
	}

	/**
	 * Comparing two session objects based on their properties.
	 * @param obj The object to compare to.
	 */
    @Override
	public boolean equals(Object obj)
	{ 
        if (this == obj)
            return true;
        // The exact class must match, so a subclass instance never equals a base instance.
        if ((obj == null) || (obj.getClass() != this.getClass()))
            return false;

        ConnectionProperties other = (ConnectionProperties)obj;
		
        // Server id, host name, user, password and port are compared. OS type, timeouts and the
        // secured-session flag are ignored.
        return (m_serverId == null ? other.m_serverId == null : m_serverId.equals(other.m_serverId)) && (m_hostName == other.m_hostName || (m_hostName != null && m_hostName.equals(other.m_hostName))) && 
		(m_user == other.m_user || (m_user != null && m_user.equals(other.m_user))) && 
		(m_password == other.m_password || (m_password != null && m_password.equals(other.m_password))) && 
		m_hostPort == other.m_hostPort;    
	}
    
	/**
	 * Calculates a hash code from the object properties. Uses Joshua
	 * Bloch's algorithm
	 */
    @Override
	public int hashCode()
	{
        int result = 7;
        
        // Hashing uses the same fields as equals, so equal objects share a hash. Example: port -1
        // and all other fields null give 31*7-1 = 216, then 31*216 = 6696.
        result = 31*result + m_hostPort;
        // The field hashes are summed, so which field holds which value does not change the
        // result.
        result = 31* result + (m_serverId == null   ? 0 : m_serverId.hashCode()) +
                              (m_hostName == null   ? 0 : m_hostName.hashCode()) +
        					  (m_user == null	    ? 0 : m_user.hashCode()) +
        					  (m_password == null   ? 0 : m_password.hashCode());           

        return result;
	}

	/**
	 * @return a text that describes the connection properties of this object
	 */
    @Override
	public String toString()
	{
        // The server id and secured-session flag are left out of this text.
        StringBuilder reply = new StringBuilder("\n  Connection Properties:");
		if (m_user != null) {
			reply.append("||User:"+m_user);
		}	
		if (m_hostName != null) {
			reply.append("||Host Name:"+m_hostName);
		}	
		if (m_hostOSType != null) {
			reply.append("||Host OS Type:"+m_hostOSType);
		}	
		//do not print the password
        
        if (m_hostPort >= 0) {
			// A port below 0 means unset and is omitted.
			reply.append("||Host Port:"+m_hostPort);
		}	
        
        // -1 marks an unset timeout, which is omitted; any other value, including 0, is printed.
        if (m_sessionTimeout != -1 ) {
			reply.append("||Session Timeout:"+m_sessionTimeout);
		}	
        if (m_connectionTimeout != -1 ) {
			reply.append("||Connection Timeout:"+m_connectionTimeout);
		}
        if (m_soTimeout != -1 ) {
			reply.append("||Socket Timeout:"+m_soTimeout);
		}
       
		return reply.toString();
	}

	/**
	 * @return Returns the soTimeout.
	 */
	public long getSoTimeout() {
		return m_soTimeout;
	}

	/**
	 * @param soTimeout The soTimeout to set.
	 */
	public void setSoTimeout(long soTimeout) {
		this.m_soTimeout = soTimeout;
	}
	

	public boolean getEnforceSecuredSession() {
		// There is no setter, so this value is fixed at construction.
		return m_enforceSecuredSession;
	}
	

	
	/**
	 * Getter for the server ID.
	 * @return The server ID.
	 */
	public Integer getServerId() {
		return m_serverId;
	}
}
