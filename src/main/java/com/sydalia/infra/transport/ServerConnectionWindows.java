/*
 * Windows connection that opens its session with the windows OS type and no enforced secured
 * session, passing useWindowsCpp on to choose how the session is created. It always reports a
 * Windows OS and does not support free-space checks: the worker throws, and getFreeSpaceKb then
 * wraps that exception.
 */
package com.sydalia.infra.transport;

import com.sydalia.infra.setup.core.types.os.types.OsType;
import com.sydalia.infra.setup.core.types.os.types.OsTypeWindows;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class ServerConnectionWindows extends ServerConnection
{
    public ServerConnectionWindows(String host, String user, String password, boolean useWindowsCpp) throws PssInternalException
    {
        this(null, host, user, password, useWindowsCpp);
    }

    public ServerConnectionWindows(Integer serverId, String host, String user, String password, boolean useWindowsCpp) throws PssInternalException
    {
        super(serverId, "windows", host, user, password, false, useWindowsCpp);
    }

    @Override
    public long getFreeSpaceKbWorker(String checkFolder) throws PssInternalException
    {
        throw new InfraException(null, "not supported");
    }

    @Override
    public OsType getPlatformOs() throws PssInternalException
    {
        return new OsTypeWindows();
    }
}
