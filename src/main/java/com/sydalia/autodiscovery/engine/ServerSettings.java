package com.sydalia.autodiscovery.engine;

import com.sydalia.autodiscovery.shared.session.ConnectionProperties;

import java.io.Serializable;

/**
 * This class represents the credentials of specific server.
 */
public class ServerSettings implements Serializable, Comparable<ServerSettings>, Cloneable
{
    private static final long serialVersionUID = -4626550202729683382L;
    private String m_hostName;
    private String m_osType;
    private String m_user;
    private String m_password;
    
    /**
     * 
     * @param hostName The server host name.
     * @param osType The server os type.
     * @param user The user name.
     * @param password The user password.
     */
    public ServerSettings(String hostName,String osType,String user,String password)
    {
        m_hostName = hostName;
        m_osType = osType;
        m_user=user;
        m_password = password;
    }
    
    
    /**
     * Return the server host name.
     * @return m_hostname the host name.
     */
    public String getHostName()
    {
        return m_hostName;    
    }
    
    
    /**
     * Return the server os type.
     * @return m_osType Return the os type.
     */
    public String getOsType()
    {
        return m_osType;    
    }
    
    
    /**
     * Return the password.
     * @return m_password the user password.
     */
    public String getPassword()
    {
        return m_password;    
    }
    
    
    /**
     * Return the user name.
     * @return m_user the user name.
     */
    public String getUser()
    {
        return m_user;    
    }
    
    
    public ConnectionProperties getConnectionProperties()
    {
        // The first argument is always null here.
        return new ConnectionProperties(null,m_hostName,m_osType,m_user,m_password);
    }
    
    
    public void setHostName(String hostName)
    {
        m_hostName = hostName;
    }
    
    
    public void setOsType(String osType)
    {
        m_osType = osType;
    }
    
    
    public void setPassword(String password)
    {
        m_password = password;
    }
    
    
    public void setUser(String user)
    {
        m_user = user;
    }
    
    
    /**
     * Convert this instance ServerSettings to String.
     * @return The string representation of this object.
     */
    @Override
    public String toString()
    {
        return "Server name:"+m_hostName + "\n" +
                "Server OS type:"+m_osType + "\n" +  
                "User:"+m_user;
    }
    
    
    /**
     * Compares the host name, os type, user and password of the given object with this one.
     * @return Return true if all of them are equal.
     */
    @Override
    public boolean equals (Object obj)
    {
        boolean rc = false;
        if (obj instanceof ServerSettings)
        {
            ServerSettings newServer = (ServerSettings) obj;
            rc = m_hostName.equals(newServer.getHostName());
            if (rc)
            {
                // Null fields are equal only to null; password is part of equality too.
                rc = m_osType==null?newServer.getOsType()==null:m_osType.equals(newServer.getOsType());
            }
            if (rc)
            {
                rc = m_user==null?newServer.getUser()==null:m_user.equals(newServer.getUser());
            }
            if (rc)
            {
                rc = m_password==null?newServer.getPassword()==null:m_password.equals(newServer.getPassword());   
            }
        }
        return rc;
    }
    
   
    /**
     * Return the m_hostName hashCode.
     * @return m_hostName hashCode.
     */
    @Override
    public int hashCode()
    {
        // Equal objects share a host name, so hashing on it alone stays consistent with equals.
        return m_hostName.hashCode();
    }
    

    /**
     * Compares this object with the specified object for order.  Returns a
     * negative integer, zero, or a positive integer as this object is less
     * than, equal to, or greater than the specified object. Only the host
     * names are compared, so 0 is returned whenever the host names are equal.
     */
    @Override
    public int compareTo(ServerSettings o)
    {
        return (m_hostName.compareTo(o.getHostName()));
    }
    
    
    /**
     * Return a clone of this instance.
     * @return The cloned object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Shallow copy; all fields are immutable strings, so the copy is independent for setter
        // calls.
        return super.clone();
    }
}
