package com.sydalia.tpm.expert.shared;

/**
 * A collector host: the name of the server it runs on and the type of the instances it collects
 * ("JE" for J2EE, "DN" for .NET).
 */
public class ServerNameAndType
{
    private String m_serverName;
    private String m_serverType;

    public ServerNameAndType(String serverName, String serverType)
    {
        m_serverName = serverName;
        m_serverType = serverType;
    }

    public String getServerName()
    {
        return m_serverName;
    }

    public String getServerType()
    {
        return m_serverType;
    }
}
