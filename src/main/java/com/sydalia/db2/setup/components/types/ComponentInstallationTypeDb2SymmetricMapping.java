/*
 * Defines the DB2 symmetric-mapping collector installation kind. Its only installer is
 * InstallerDb2Storage, it has no package specifier, it accepts every server, and its registry
 * hooks, per server and per instance, make no changes. The symmetric-collector type checks for an
 * installation of TYPE_SYMMETRIC_MAPPING on the server and skips its base database removal if one
 * is found.
 */
package com.sydalia.db2.setup.components.types;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.db2.setup.components.installers.InstallerDb2Storage;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeDb2SymmetricMapping extends ComponentInstallationTypeCollector {

    public ComponentInstallationTypeDb2SymmetricMapping() {
        super(RegisteredProductDb2.PRODUCT_CODE, RegisteredProductDb2.INSTALLATION_SYMMETRIC_MAPPING);
    }

    @Override
    public void registryAddPerInstance(SetupProcess setupProcess, DbServer dbServer, DbInstance dbInstance) throws PssInternalException {

    }

    @Override
    public void registryRemovePerInstance(SetupProcess setupProcess, DbServer dbServer, DbInstance dbInstance) throws PssInternalException {

    }

    @Override
    public PackagesSpecifier getFilesHandler() throws PssInternalException {
        // Returns null, so callers get no package specifier for this kind.
        return null;
    }

    @Override
    public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation installation) throws PssInternalException {
        Installers installers = new Installers();
        // A new single-installer list is built on each call.
        installers.addInstaller(new InstallerDb2Storage(setupProcess, installation));

        return installers;
    }

    @Override
    public boolean isServerValid(DbServer dbServer) throws PssInternalException {
        // Every server is accepted.
        return true;
    }

    @Override
    public void registryAdd(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
        // nothing to do here
    }

    @Override
    public void registryRemove(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
        // nothing to do here
    }
}
