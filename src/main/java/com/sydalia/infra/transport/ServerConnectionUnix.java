/*
 * Unix connection that finds the remote OS name with uname and reads free disk space by running df
 * or bdf through the shell and parsing the output. SunOS hosts whose processor is not sparc are
 * reported under the SunX86 name. The free-space path first resolves the OS, then sets
 * CHECK_FOLDER in the session shell, then runs a pipeline that prints FREE: followed by the free
 * value in KB.
 */
package com.sydalia.infra.transport;

import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.infra.setup.core.types.os.types.OsType;
import com.sydalia.infra.setup.core.types.os.types.OsTypeSunOs;
import com.sydalia.infra.setup.core.types.os.types.OsTypeSunX86;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class ServerConnectionUnix extends ServerConnection
{
    private String m_host;

    public ServerConnectionUnix(String host, String user, String password) throws PssInternalException
    {
        this(null, host, user, password, false);
    }

    public ServerConnectionUnix(String host, String user, String password, boolean enforceSecuredSession) throws PssInternalException
    {
        this(null, host, user, password, enforceSecuredSession);
    }

    public ServerConnectionUnix(Integer serverId, String host, String user, String password) throws PssInternalException
    {
        this(serverId, host, user, password, false);
    }

    public ServerConnectionUnix(Integer serverId, String host, String user, String password, boolean enforceSecuredSession) throws PssInternalException
    {
        // enforceSecuredSession passes through, and useWindowsCpp is always false for Unix.
        super(serverId, "unix", host, user, password, enforceSecuredSession, false);
        m_host = host;
    }

    public String getPlatformOsString() throws PssInternalException
    {
        String platformType;

        try
        {
            platformType = runCommand("uname -s");
        }
        catch(Exception e)
        {
            InfraException infra = new InfraException(e, "failed getting os");
            if(infra.setErrorNumberIfNotSet(17535))
            {
                infra.setParameter("server", m_host);
                infra.setParameter("internal", e.getMessage());
            }
            throw infra;
        }
        // Line breaks become spaces and are trimmed, so uname -s output of SunOS plus a newline
        // compares cleanly.
        platformType = platformType.replace('\r', ' ').replace('\n', ' ').trim();

        int slashIdx = platformType.indexOf('/');
        // Only a slash after the first character cuts the name, keeping the part before it; a
        // leading slash, or none, leaves the name whole.
        if(slashIdx > 0) platformType = platformType.substring(0, slashIdx);

        if(platformType.indexOf((new OsTypeSunOs()).getDbName()) != -1)
        {
            String procType = runCommand("uname -p");
            if(procType.indexOf("sparc") == -1)
            {
                platformType = (new OsTypeSunX86()).getDbName();
            }
        }

        return platformType;
    }

    @Override
    public OsType getPlatformOs() throws PssInternalException
    {
        return (new FactoryOsType()).getByDbName(getPlatformOsString());
    }

    private String getFreeSpaceCommand(String checkFolder) throws PssInternalException
    {
        String osType = getPlatformOsString();
        // The pipeline below reads $CHECK_FOLDER, so this assignment must run first; the folder is
        // single-quoted to keep spaces and quotes literal.
        runCommand("CHECK_FOLDER=" + shellQuote(checkFolder));

        String command;

        // Each branch keeps the last df or bdf line, replaces the leading fields with FREE: and
        // cuts at the next space. For /dev/sda1 1000 400 600 40% / the three leading fields are
        // dropped, giving FREE:600, while the AIX branch drops only two fields.
        if(osType.equals(FactoryOsType.HP.getDbName())) command = "bdf $CHECK_FOLDER|tail -1|sed 's/[^ ]*[ ]*[^ ]*[ ]*[^ ]*[ ]*/FREE:/'|sed 's/ .*//'";
        else if(osType.equals(FactoryOsType.AIX.getDbName())) command = "df -k $CHECK_FOLDER|tail -1|sed 's/[^ ]*[ ]*[^ ]*[ ]*/FREE:/'|sed 's/ .*//'";
        else command = "df -k $CHECK_FOLDER|tail -1|sed 's/[^ ]*[ ]*[^ ]*[ ]*[^ ]*[ ]*/FREE:/'|sed 's/ .*//'";

        return command;
    }

    private static String shellQuote(String value)
    {
        if(value == null) return "''";
        // Closes the quote, adds an escaped quote and reopens it, so it's becomes 'it'\''s'.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public long getFreeSpaceKbWorker(String checkFolder) throws PssInternalException
    {
        String output = runCommand(getFreeSpaceCommand(checkFolder));
        int freePos = output.lastIndexOf("FREE:");

        // Rejects output without FREE:, or with nothing after it such as a bare FREE:, before
        // parsing.
        if(freePos < 0 || freePos + 5 >= output.length())
        {
            throw new InfraException(null, "failed parsing free space size (" + output + ") on server (" + m_host + ")");
        }

        String sizeString = output.substring(freePos + 5).trim();
        try
        {
            return Long.parseLong(sizeString);
        }
        catch(NumberFormatException e)
        {
            throw new InfraException(e, "failed parsing free space size (" + output + ") on server (" + m_host + ")");
        }
    }
}
