/*
 * Defines the collector installation kind for the product, passing
 * RegisteredProductDb2.PRODUCT_CODE and the collector installation code to the base class. Its
 * registry add and remove hooks, per server and per instance, make no registry changes, and every
 * server is accepted as valid. The setup work lives in getInstallers, which builds a new list of
 * four installers on each call, and getFilesHandler, which returns a new collector package
 * specifier each time.
 */
package com.sydalia.db2.setup.components.types;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.db2.setup.components.files.PackagesSpecifierDb2Collector;
import com.sydalia.db2.setup.components.installers.InstallerDb2Collector;
import com.sydalia.db2.setup.components.installers.InstallerDb2CollectorActionItems;
import com.sydalia.db2.setup.components.installers.InstallerInstanceDb2;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControl;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeDb2Collector extends ComponentInstallationTypeCollector {

    public ComponentInstallationTypeDb2Collector() {
        super(RegisteredProductDb2.PRODUCT_CODE, RegisteredProductDb2.INSTALLATION_COLLECTOR);
    }

    @Override
    public void registryAddPerInstance(SetupProcess setupProcess, DbServer dbServer, DbInstance dbInstance) throws PssInternalException {
    }

    @Override
    public void registryRemovePerInstance(SetupProcess setupProcess, DbServer dbServer, DbInstance dbInstance) throws PssInternalException {
    }

    @Override
    public void registryAdd(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
    }

    @Override
    public void registryRemove(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
    }

    @Override
    public boolean isServerValid(DbServer dbServer) throws PssInternalException {
        // Accepts every server, so no server is filtered out for this installation kind.
        return true;
    }

    @Override
    public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation installation) throws PssInternalException {
        // Four installers are added in this sequence: the collector, its action items, the
        // instance installer, then agent control; the instance installer is the only one built
        // without the installation.
        Installers installers = new Installers();
        installers.addInstaller(new InstallerDb2Collector(setupProcess, installation));
        installers.addInstaller(new InstallerDb2CollectorActionItems(setupProcess, installation));
        installers.addInstaller(new InstallerInstanceDb2(setupProcess));
        // The extra true argument is the one difference from the focal type's agent control, which
        // uses the two-argument constructor.
        installers.addInstaller(new AgentControl(setupProcess, installation, true));
        return installers;
    }

    @Override
    public PackagesSpecifier getFilesHandler() throws PssInternalException {
        return new PackagesSpecifierDb2Collector();
    }

}
