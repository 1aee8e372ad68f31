/*
 * Closes a session as a ThreadTimedCommand started from the constructor under the name
 * free-session, with DEFAULT_TIMEOUT as its limit. The overridden run lets the base run execute,
 * then waits for completion or timeout. It logs any failure at config level instead of rethrowing
 * it, so a failed close does not reach the caller.
 */
package com.sydalia.infra.transport;

import com.sydalia.autodiscovery.shared.session.Session;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.locking.ThreadTimedCommand;

public class ServerConnectionSafeTimeoutThreadFree extends ThreadTimedCommand
{
    private Session m_session;
    private String m_serverName;

    public ServerConnectionSafeTimeoutThreadFree(Session session, String serverName) throws PssInternalException
    {
        m_session = session;
        m_serverName = serverName;

        start("free-session");
    }

    @Override
    protected long getTimeout() throws PssInternalException
    {
        return ServerConnection.DEFAULT_TIMEOUT;
    }

    @Override
    protected void performTimedWork() throws Exception
    {
        m_session.close();
    }

    @Override
    public void run()
    {
        super.run();
        try
        {
            waitUntilCompleteOrTimeout();
        }
        catch(Exception e)
        {
            TransportLogger.getLogger().config("1002207", "free failed, ignoring", new Object[] {m_serverName}, e);
        }
    }

    public void free() throws PssInternalException
    {
        // the thread started in the constructor closes the session
    }
}
