/*
 * Wraps a remote session to a server for running shell commands, copying files and checking free
 * disk space. Each failure becomes an InfraException carrying an error number and the host plus
 * the command or folder as parameters. The constructor opens the session through a helper that
 * waits with a timeout, and free closes it the same way and clears the field, after which isClosed
 * reports true. Subclasses supply the platform OS and the actual free-space lookup, which
 * getFreeSpaceKb and getFreeSpaceMb wrap. All calls use the one session held in m_session.
 */
package com.sydalia.infra.transport;

import com.sydalia.autodiscovery.shared.session.Session;
import com.sydalia.infra.setup.core.types.os.types.OsType;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.InputStream;

public abstract class ServerConnection
{
    /**
     * Error number used instead of 11564 when session creation fails with a login status.
     */
    public static final int ERROR_LOGIN = 11565;
    /**
     * Default limit for commands and file copies that give no explicit timeout, and the wait limit
     * used by the helpers that open and close the session.
     */
    public static final long DEFAULT_TIMEOUT = 60000;

    private String m_host;
    private Session m_session;

    public abstract OsType getPlatformOs() throws PssInternalException;

    public abstract long getFreeSpaceKbWorker(String checkFolder) throws PssInternalException;

    /**
     * Delegates to the subclass worker and wraps any exception, including a PssInternalException.
     * The server, folder and message parameters are added only when setErrorNumberIfNotSet reports
     * that 17534 was applied.
     */
    public long getFreeSpaceKb(String checkFolder) throws PssInternalException
    {
        try
        {
            return getFreeSpaceKbWorker(checkFolder);
        }
        catch(Exception e)
        {
            InfraException infra = new InfraException(e, "failed getting free space");
            if(infra.setErrorNumberIfNotSet(17534))
            {
                infra.setParameter("server", m_host);
                infra.setParameter("folder", checkFolder);
                infra.setParameter("internal", e.getMessage());
            }
            throw infra;
        }
    }

    public long getFreeSpaceMb(String checkFolder) throws PssInternalException
    {
        // Integer division truncates, so 2047 KB gives 1 MB.
        return getFreeSpaceKb(checkFolder) / 1024;
    }

    /**
     * Waits on the session helper; if it fails, no object is built and the caller gets error
     * 11564, or ERROR_LOGIN.
     */
    public ServerConnection(Integer serverId, String osType, String host, String user, String password, boolean enforceSecuredSession, boolean useWindowsCpp) throws PssInternalException
    {
        m_host = host;

        try
        {
            ServerConnectionSafeTimeoutThreadCreate waitFor = new ServerConnectionSafeTimeoutThreadCreate(serverId, osType, host, user, password, enforceSecuredSession, useWindowsCpp);
            m_session = waitFor.getSession();
        }
        catch(Exception e)
        {
            InfraException infraException = new InfraException(e, "failed creating session for " + m_host);
            infraException.setErrorNumber(11564);
            infraException.setParameter("server", host);

            // a login failure reported by the session gets its own error number
            if(e instanceof PssInternalException)
            {
                PssInternalException ptException = (PssInternalException)e;
                Object status = ptException.getInternalData("ad-status-type");
                // equals(3) compares with an Integer, so a status stored as another numeric type,
                // such as Long 3, does not match.
                if(status != null && status.equals(3))
                {
                    infraException.setErrorNumber(ERROR_LOGIN);
                }
            }
            throw infraException;
        }
    }

    public String runCommand(String command) throws PssInternalException
    {
        return runCommand(command, DEFAULT_TIMEOUT);
    }

    /**
     * The session fills result; failures are wrapped without an error number, and the output is
     * logged at fine level before it is returned.
     */
    public String runCommand(String command, long timeout) throws PssInternalException
    {
        StringBuffer result = new StringBuffer();
        try
        {
            TransportLogger.getLogger().finer("running command (" + command + ") on host (" + m_host + ")");
            m_session.runCommand(command, timeout, result);
        }
        catch(Exception e)
        {
            throw new InfraException(e, "failed runnning command (" + command + ") on " + m_host);
        }

        String value = result.toString();
        TransportLogger.getLogger().fine("running command (" + command + ") on host (" + m_host + ") result is(" + value + ")");
        return value;
    }

    /**
     * Works like the timed variant but feeds input to the command, and tags failures with 17608
     * plus host, command and message unless an error number is already set.
     */
    public String runCommand(String command, InputStream input, long maxTime) throws PssInternalException
    {
        StringBuffer result = new StringBuffer();
        try
        {
            TransportLogger.getLogger().finer("running command (" + command + ") on host (" + m_host + ")");
            m_session.runCommand(command, input, maxTime, result);
        }
        catch(Exception e)
        {
            InfraException infra = new InfraException(e, "failed runnning command (" + command + ") on " + m_host);
            if(infra.setErrorNumberIfNotSet(17608))
            {
                infra.setParameter("host", m_host);
                infra.setParameter("command", command);
                infra.setParameter("internal", e.getMessage());
            }

            throw infra;
        }

        String value = result.toString();
        TransportLogger.getLogger().fine("running command (" + command + ") on host (" + m_host + ") result is(" + value + ")");
        return value;
    }

    public void runCommandNoOutput(String command) throws PssInternalException
    {
        runCommandNoOutput(command, DEFAULT_TIMEOUT);
    }

    /**
     * Any non-empty output counts as a failure. Output containing permission in any case, such as
     * Permission denied, gets 17597, and any other text gets 17598.
     */
    public void runCommandNoOutput(String command, long timeout) throws PssInternalException
    {
        String result = runCommand(command, timeout);
        if(result == null || result.length() == 0) return;

        InfraException exception = new InfraException(null, "error from command");
        exception.setParameter("server", m_host);
        exception.setParameter("command", command);
        exception.setParameter("error", result);
        if(EnhancedString.lower(result).indexOf("permission") == -1) exception.setErrorNumber(17598);
        else exception.setErrorNumber(17597);
        throw exception;
    }

    public void transferFile(String sourceFileName, String targetFolder) throws PssInternalException
    {
        transferFile(sourceFileName, targetFolder, DEFAULT_TIMEOUT);
    }

    public void transferFile(String sourceFileName, String targetFolder, long timeout) throws PssInternalException
    {
        // A null folder becomes the relative ./ so the copy still has a target.
        if(targetFolder == null) targetFolder = "./";

        try
        {
            m_session.copyFile(sourceFileName, targetFolder, false, timeout);
        }
        catch(Exception e)
        {
            InfraException infra = new InfraException(e, "failed transferring file");
            infra.setErrorNumber(17699);
            infra.setParameter("file", sourceFileName);
            infra.setParameter("folder", targetFolder);
            infra.setParameter("server", m_host);
            throw infra;
        }
    }

    /**
     * m_session is cleared only after the close helper returns, so if closing fails isClosed still
     * reports false.
     */
    public void free() throws PssInternalException
    {
        try
        {
            ServerConnectionSafeTimeoutThreadFree waitFor = new ServerConnectionSafeTimeoutThreadFree(m_session, m_host);
            waitFor.free();
            m_session = null;
        }
        catch(Exception e)
        {
            throw new InfraException(e, "failed closing session on " + m_host);
        }
    }

    public boolean isClosed()
    {
        if(m_session == null) return true;
        return false;
    }
}
