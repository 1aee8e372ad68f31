/*
 * Holds a server's name, operating system, CPU count, model and proxy details for a license.
 * toLCServerData passes the name, OS, model and CPUs on to the shared license data type. The
 * name-only constructor fills the other text fields with empty strings.
 */
package com.sydalia.infra.license.core;

import com.sydalia.shared.util.license.LCServerData;

public class Server
{
    // String Server Name
    private String m_serverName;
    private String m_platformOs;
    private String m_cpus;
    private String m_serverModel;
    private String m_proxyAlias;
    /**
     * Left at 0 by the name-only constructor.
     */
    private int m_proxyId;
    
    public Server(String serverName)
    {
        m_serverName = serverName;
        m_platformOs = "";
        m_cpus = "";
        m_serverModel = "";
        m_proxyAlias = "";
    }
    
    /**
     * platformFlavor is accepted but not stored.
     */
    public Server(String serverName, String platformFlavor, String platformOs, String cpus, String serverModel, String proxyAlias, int proxyId)
    {
        m_serverName = serverName;
        m_platformOs = platformOs;
        m_cpus = cpus;
        m_serverModel = serverModel;
        m_proxyAlias = proxyAlias;
        m_proxyId = proxyId;
    }

    public String getServerName()
    {
        return m_serverName;
    }
    
    public LCServerData toLCServerData()
    {       
        // The argument order is name, OS, model and then CPUs, which differs from this class's
        // constructor order.
        return new LCServerData(m_serverName, m_platformOs, m_serverModel, m_cpus);
    }
    
    public String getProxyAlias()
    {
        return m_proxyAlias;
    }

    public int getProxyId()
    {
        return m_proxyId;
    }
}
