/*
 * Opens a remote session as a ThreadTimedCommand whose timeout is DEFAULT_TIMEOUT. The constructor
 * stores the connection settings and starts the work, and getSession waits for completion or
 * timeout before returning the session. Windows hosts use either the registry-configured factory
 * or a Windows SSH session, depending on useWindowsCpp, and other OS types use the
 * registry-configured factory.
 */
package com.sydalia.infra.transport;

import com.sydalia.autodiscovery.shared.session.Session;
import com.sydalia.autodiscovery.shared.session.SessionFactory;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.locking.ThreadTimedCommand;

public class ServerConnectionSafeTimeoutThreadCreate extends ThreadTimedCommand
{
    private Integer m_serverId;
    private String m_osType;
    private String m_host;
    private String m_user;
    private String m_password;
    private boolean m_enforceSecuredSession;
    private boolean m_useWindowsCpp;

    private Session m_session;

    public ServerConnectionSafeTimeoutThreadCreate(Integer serverId, String osType, String host, String user, String password, boolean enforceSecuredSession, boolean useWindowsCpp) throws PssInternalException
    {
        m_serverId = serverId;
        m_osType = osType;
        m_host = host;
        m_user = user;
        m_password = password;
        m_enforceSecuredSession = enforceSecuredSession;
        m_useWindowsCpp = useWindowsCpp;

        // Every field is assigned before start because the started work reads them.
        start("session-" + m_host);
    }

    @Override
    protected long getTimeout() throws PssInternalException
    {
        return ServerConnection.DEFAULT_TIMEOUT;
    }

    @Override
    protected void performTimedWork() throws Exception
    {
        // osType is compared exactly, so only the lowercase windows selects the Windows branch; a
        // null osType would throw here.
        if(m_osType.equals("windows"))
        {
            if(m_useWindowsCpp)
            {
                m_session = SessionFactory.getInstanceByi3RegistryConfig().getSession(m_serverId, m_host, m_osType, m_user, m_password, m_enforceSecuredSession);
            }
            else m_session = SessionFactory.getInstance().getSSHSessionWindows(m_serverId, m_host, m_user, m_password);
        }
        else
        {
            m_session = SessionFactory.getInstanceByi3RegistryConfig().getSession(m_serverId, m_host, m_osType, m_user, m_password, m_enforceSecuredSession);
        }
    }

    public Session getSession() throws PssInternalException
    {
        waitUntilCompleteOrTimeout();
        return m_session;
    }
}
