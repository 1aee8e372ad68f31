/*
 * Wraps one DbServer record, loaded by name after MainThread.verifyNotMainThread. It exposes the
 * server's folder, port, name, bit count and OS details.
 */
package com.sydalia.shared.util.db;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.PssInternalException;

public class Server
{
    private DbServer    m_server;

    public Server(String name) throws PssInternalException
    {
        MainThread.verifyNotMainThread();
        
        m_server = DbServer.loadByNameGlobal(name, false, true);
    }

    public String getInstallationFolder() throws PssInternalException
    {
        return m_server.getInstallationFolder();
    }

    public int getPort() throws PssInternalException
    {
        return m_server.getPort();
    }

    public String getName() throws PssInternalException
    {
        return m_server.getName();
    }

    public String getOsType() throws PssInternalException
    {
        // OS type and flavor are returned as the getDbName string of each value, not as the
        // objects DbServer returns.
        return m_server.getOsType().getDbName();
    }

    public String getOsFlavor() throws PssInternalException
    {
        return m_server.getOsFlavor().getDbName();
    }

    public int getBits() throws PssInternalException
    {
        return m_server.getBits();
    }
}
