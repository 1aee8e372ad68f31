/*
 * Represents the Insight remote collector installation, which has no registry data and no
 * installers of its own. Adding it to the database also links it to the OS instances on the
 * server's proxy that pass the J2EE filter, so those instances are tied to the collector. The
 * links are created only when missing, so repeating the add does not duplicate them.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.files.PackagesSpecifierInsightAgent;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeInsightRemoteCollector extends ComponentInstallationType {

    /**
     * Extends the base installation type directly rather than the collector variant used by the
     * other Insight types.
     */
    public ComponentInstallationTypeInsightRemoteCollector() {
        super(RegisteredProductInsight.PRODUCT_CODE, RegisteredProductInsight.INSTALLATION_REMOTE);
    }

    @Override
    public boolean isServerValid(DbServer server) throws PssInternalException {
        return true;
    }

    /**
     * No registry parameters belong to this type, so loading does nothing.
     */
    public void registryLoad(SetupProcess process) throws PssInternalException {
        // nothing to do
    }

    @Override
    public void registryAdd(SetupProcess process, DbServer server) throws PssInternalException {
        // nothing to do
    }

    @Override
    protected boolean dbAdd(SetupProcess process, DbServer server) throws PssInternalException {
        // The superclass add runs first so the installation row exists before connectAllInstances
        // looks it up; the result returned is the superclass's, whatever the linking does.
        boolean added = super.dbAdd(process, server);
        connectAllInstances(process, server);
        return added;
    }

    private void connectAllInstances(SetupProcess process, DbServer server) throws PssInternalException {

        // load the OS instances of the proxy and filter them
        DbInstances instances = DbInstances.loadByTechnology(server.getProxy(), RegisteredProductInsight.TECHNOLOGY_OS, true);
        // Narrows the proxy's OS instances with the J2EE product's filter; only the survivors get
        // connected.
        instances = RegisteredProductJ2ee.filterInstances(instances, true);

        // find remote coll installation
        DbInstallation remoteCollector = getDbInstallation(server, false, true);

        for (DbInstance instance : instances) {
            connect(instance, remoteCollector);
        }
    }

    /**
     * Idempotent: an existing instance-installation link is left as is, so calling dbAdd again
     * does not duplicate it.
     */
    private void connect(DbInstance instance, DbInstallation remoteCollector) throws PssInternalException {

        // check if connection exists:
        DbInstanceInstallation dbInstanceInstallation = DbInstanceInstallation.load(instance, remoteCollector, false);
        if (dbInstanceInstallation != null) return;

        // Creates and stores the missing instance-installation link between the OS instance and
        // the remote collector installation.
        dbInstanceInstallation = new DbInstanceInstallation(instance, remoteCollector, true);
        dbInstanceInstallation.add();
    }

    @Override
    public void registryRemove(SetupProcess process, DbServer server) throws PssInternalException {
        // nothing to do
    }

    @Override
    public PackagesSpecifier getFilesHandler() throws PssInternalException {
        return new PackagesSpecifierInsightAgent();
    }

    /**
     * Returns null rather than an empty Installers object, so callers receive no installer list
     * for this type.
     */
    @Override
    public Installers getInstallers(SetupProcess process, ComponentInstallation installation) throws PssInternalException {
        // no installers
        return null;
    }
}
