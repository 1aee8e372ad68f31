/*
 * Adapts a database server record to the update-facing server interface, reading each value from
 * the record at call time rather than caching it.
 */
package com.sydalia.infra.update.core.api;

import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateServer;

public class UpdateServer implements InterfaceUpdateServer
{
    private DbServer m_dbServer;

    public UpdateServer(DbServer dbServer)
    {
        m_dbServer = dbServer;
    }
    
    public int getId() throws PssInternalException
    {
        return m_dbServer.getId();
    }

    public String getName() throws PssInternalException
    {
        return m_dbServer.getName();
    }
   
    public String getFullName() throws PssInternalException
    {
        return m_dbServer.getFullName();
    }

    public String getInstallationFolder() throws PssInternalException
    {
        return m_dbServer.getInstallationFolder();
    }
    
    public int getPort() throws PssInternalException
    {
        return m_dbServer.getPort();
    }

    /**
     * OS flavor and type are reported by their package names, while the version is rendered with
     * its toString.
     */
    public String getOsFlavor() throws PssInternalException
    {
        return m_dbServer.getOsFlavor().getPackageName();
    }

    public String getOsType() throws PssInternalException
    {
        return m_dbServer.getOsType().getPackageName();
    }

    public String getOsVersion() throws PssInternalException
    {
        return m_dbServer.getOsVersion().toString();
    }

    public String getOsHardwareModel() throws PssInternalException
    {
        return m_dbServer.getOsHardwareModel();
    }

    public int getCpus() throws PssInternalException
    {
        return m_dbServer.getCpus();
    }

    public int getBits() throws PssInternalException
    {
        return m_dbServer.getBits();
    }

    /**
     * The path separator is taken from the OS flavor, not the OS type.
     */
    public String getPathSeparator() throws PssInternalException
    {
        return m_dbServer.getOsFlavor().getPathSeparator();
    }

}
