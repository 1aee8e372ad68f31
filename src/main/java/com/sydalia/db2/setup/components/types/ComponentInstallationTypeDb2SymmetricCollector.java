/*
 * Handles the DB2 symmetric-collector installation kind, which has no installers and no package
 * specifier. registryAdd first writes storage defaults for the target server, then copies one
 * parameter, the symmetric API file path, into a node under the collector server's
 * storage/symmetrix branch, and syncs that node to the proxy. registryLoad reads the same
 * parameter back. dbRemove reports storage usage as false and runs the base removal only when no
 * symmetric-mapping installation exists on the instance's server.
 */
package com.sydalia.db2.setup.components.types;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.instance.StorageInstances;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.process.SetupProcessTierWithCollector;
import com.sydalia.infra.setup.core.registry.RegistryDefaultFile;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeDb2SymmetricCollector extends ComponentInstallationType {

    /**
     * Rebuilt by every copy call, so it always points at the current collector server's path.
     */
    private RegistryParameter m_apiPath;

    public ComponentInstallationTypeDb2SymmetricCollector() {
        super(RegisteredProductDb2.PRODUCT_CODE, RegisteredProductDb2.INSTALLATION_SYMMETRIC_COLLECTOR);
    }

    @Override
    public PackagesSpecifier getFilesHandler() throws PssInternalException {
        return null;
    }

    private void initRegistryParameters(SetupProcess setupProcess) throws PssInternalException {
        SetupProcessTierWithCollector setupProcessTier = (SetupProcessTierWithCollector) setupProcess;
        // The cast requires a SetupProcessTierWithCollector; the parameter gets the
        // collector-server path and, as a third argument, the product registry path ending in
        // /pss_symm_db_file.
        m_apiPath = new RegistryParameter("symmetric-api-path", getRegistryPath(setupProcessTier),
            RegisteredProductDb2.getProductRegistryPath(setupProcess) + "/pss_symm_db_file");
    }

    private String getRegistryPath(SetupProcessTierWithCollector setupProcessTier) throws PssInternalException {
        String collectorServerName = setupProcessTier.getCollectorServerName();
        // For a collector server named srv1 this gives
        // /registry/servers/srv1/storage/symmetrix/pss_symm_db_file.
        return "/registry/servers/" + collectorServerName + "/storage/symmetrix/pss_symm_db_file";
    }

    private void copy(SetupProcess setupProcess, boolean toRegistry) throws PssInternalException {
        initRegistryParameters(setupProcess);
        m_apiPath.copy(setupProcess, toRegistry);
    }

    @Override
    public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation installation) throws PssInternalException {
        // Returns null, not an empty Installers.
        return null;
    }

    @Override
    public boolean isServerValid(DbServer dbServer) throws PssInternalException {
        return true;
    }

    @Override
    public void registryAdd(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
        registryDefaultsForStorage(setupProcess, dbServer);
        // Defaults are written first so the storage node exists before the parameter is copied
        // into it.
        copy(setupProcess, true);
        SetupProcessTierWithCollector processAppTierWithCollector = (SetupProcessTierWithCollector) setupProcess;
        // The sync target is built from the collector server name, which can differ from the
        // dbServer name used for the defaults.
        QuickRegistryFileSync.syncFileToProxyByPath(getRegistryPath(processAppTierWithCollector), setupProcess.getProxy().getId(), false);
    }

    private void registryDefaultsForStorage(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
        String productRegistryPath = RegisteredProductDb2.getProductRegistryPath(setupProcess);
        // Both directories are created through the db server's proxy, not the setup process's, and
        // the storage defaults go to /registry/servers/<dbServer name>/storage.
        RegistryWrapper.createDir(productRegistryPath, dbServer.getProxy());
        String serverRegistryPath = "/registry/servers/" + dbServer.getName();
        RegistryWrapper.createDir(serverRegistryPath, dbServer.getProxy());
        new RegistryDefaultFile("db2/ud-col-storage.xml").setToRegistry(serverRegistryPath + "/storage", dbServer.getProxy());
    }

    @Override
    public void registryRemove(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
    }

    @Override
    protected void dbRemove(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
        // Requires a SetupProcessTier; the instance comes from that tier, not from the dbServer
        // argument.
        SetupProcessTier appTier = (SetupProcessTier) setupProcess;
        DbInstance dbInstance = appTier.getDbInstance();
        StorageInstances storageInstances = new StorageInstances(dbInstance);
        // Usage is reported before the check, so it happens even when the base removal is skipped.
        storageInstances.reportUsage(false);
        // Looks for a symmetric-mapping installation on the instance's server; if one is found,
        // super.dbRemove is not called.
        DbInstallation collectorDbInstallation = DbInstallation.loadByServerAndComponentInstallationType(dbInstance.getServer(), RegisteredProductDb2.TYPE_SYMMETRIC_MAPPING, true, false);
        if (collectorDbInstallation == null) {
            super.dbRemove(setupProcess, dbServer);
        }
    }

    public void registryLoad(SetupProcess setupProcess) throws PssInternalException {
        copy(setupProcess, false);
    }
}
