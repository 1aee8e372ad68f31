/*
 * Keeps the collector server's installation folder and OS type for one cluster in the proxy
 * registry, under a path built from the cluster's technology and name. save writes them only
 * during a first cluster install and then syncs the registry file. The getters read whatever a
 * save stored at the same path on the same proxy.
 */
package com.sydalia.infra.cluster.core;

import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.infra.setup.core.types.os.types.OsType;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.web.setup.components.RegisteredProductWeb;

/**
 * This object loads and saves the setup data of the cluster's collector server (installation folder and OS type).
 * The object saves to the proxy registry, and loads from given proxy.
 */
public class ClusterTemplateRegistry
{
    private static final String SERVER_FOLDER="server-folder";
    private static final String SERVER_OS="server-os";

    /**
     * Built once in the constructor. For example, a J2EE cluster named Prod gives
     * /registry/clusters/j2ee/Prod/template_settings, while any technology other than J2EE or web
     * adds no segment after clusters/.
     */
    private String m_registryPath;
    private DbProxy m_proxy;

    public ClusterTemplateRegistry(DbCluster dbCluster) throws PssInternalException
    {
        this(dbCluster.getTechnologyCode(), dbCluster.getName(), dbCluster.getProxy());
    }

    public ClusterTemplateRegistry(TechnologyCode technologyCode, String clusterName, DbProxy dbProxy) throws PssInternalException
    {
    	m_proxy = dbProxy;
        m_registryPath = "/registry/clusters/";
        if(technologyCode.equals(RegisteredProductJ2ee.TECHNOLOGY_J2EE))
            m_registryPath += "j2ee";
        else if(technologyCode.equals(RegisteredProductWeb.TECHNOLOGY_WEB))
            m_registryPath += "www";

        m_registryPath += "/"+clusterName+"/template_settings";
    }

    public boolean save(Parameters parameters) throws PssInternalException
    {
        // Three guards limit this to the first instance of a new cluster install. setup-mode must
        // be INSTALL, is-cluster must be true, and cluster-another-instance, which defaults to
        // false, must not be true. Any other case returns false and writes nothing.
        if(!FactorySetupMode.INSTALL.equals(parameters.getParameterValue("setup-mode", true)))
            return false;
        if(!parameters.getParameterValueAsBoolean("is-cluster", true))
            return false;
        if(parameters.getParameterValueAsBooleanWithDefault("cluster-another-instance", false))
            return false;

        String serverName = parameters.getParameterValue("collector-server-machine-name", true);
        DbServer dbServer = DbServer.loadByProxyAndName(m_proxy, serverName, false, true);

        // The directory is created before both values are set beneath it, and the file sync runs
        // last so it carries both values.
        QuickRegistry.createDir(m_registryPath, m_proxy);
        QuickRegistry.setValue(m_registryPath+"/"+SERVER_FOLDER, dbServer.getInstallationFolder(), m_proxy);
        QuickRegistry.setValue(m_registryPath+"/"+SERVER_OS, dbServer.getOsType().toString(), m_proxy);
        QuickRegistryFileSync.syncFileToProxyByPath(m_registryPath, dbServer.getProxy().getId(), false);
        return true;
    }

    public String getInstallationFolder() throws PssInternalException
    {
        return getSetting(SERVER_FOLDER);
    }

    public OsType getOsType() throws PssInternalException
    {
        String serverOsString =getSetting(SERVER_OS);
        // The stored string was written from OsType.toString() in save, so it must be a name that
        // getByDbName recognises.
        return new FactoryOsType().getByDbName(serverOsString);
    }

    private String getSetting(String setting) throws PssInternalException
    {
        String path = m_registryPath+"/"+setting;
        return QuickRegistry.getValue(path, m_proxy);
    }
}
