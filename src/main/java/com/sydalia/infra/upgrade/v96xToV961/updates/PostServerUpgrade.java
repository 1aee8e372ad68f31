/*
 * Final update step for a server upgrade: install handles the sync files for the server's proxy,
 * starts agents on the current server, and then sends an informer notification that the upgrade is
 * done. Only install does any work. The other lifecycle methods are empty, and the step asks for
 * no disk space. The insight FOCAL agent, when it is installed here, is started before the call
 * that starts all agents. The notification is sent only if both start calls return without
 * throwing.
 */
package com.sydalia.infra.upgrade.v96xToV961.updates;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.sync.core.SyncWrapper;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import org.jdom.Element;

public class PostServerUpgrade implements InterfaceUpdateClass {

    @Override
    public void initialize(Element element) throws PssInternalException {
    }

    @Override
    public void createPreActionItems(InterfaceUpdateClassUtilities interfaceUpdateClassUtilities)
            throws PssInternalException {
    }

    @Override
    public void install(InterfaceUpdateClassUtilities interfaceUpdateClassUtilities) throws PssInternalException {
        // The server's proxy drives both the sync-file handling below and the target id of the
        // notification built in inform.
        DbServer dbServer = DbServer.loadById(interfaceUpdateClassUtilities.getCurrentServerId(), true);
        SyncWrapper.handleSyncFiles(dbServer.getProxy());
        // start the insight agent first, then all remaining agents
        if (interfaceUpdateClassUtilities.isInstallationOnCurrentServer(RegisteredProductInsight.PRODUCT_CODE.getCode(),
                InstallationCode.FOCAL.getCode())) {
            // Only the insight FOCAL installation is started here, and only if the check above
            // finds it on this server; servers without it go straight to starting all agents.
            interfaceUpdateClassUtilities.agentStartOnCurrentServer(true, false, RegisteredProductInsight.PRODUCT_CODE.getCode(),
                    InstallationCode.FOCAL.getCode());
        }
        interfaceUpdateClassUtilities.agentsStartAllOnCurrentServer(true, true);
        // This is reached only if the agent starts did not throw, so no done notification goes out
        // for a server whose agents failed to start.
        inform(dbServer);
    }

    /**
     * Builds one informer request under the infrastructure product and BA installation codes. It
     * is addressed to the current proxy's id, carries the fixed event name UPGRADE_SERVER_DONE,
     * and is sent at once.
     */
    private void inform(DbServer dbServer) throws PssInternalException {
        InformerParameters parameters = new InformerParameters(
                RegisteredProductInfrastructure.PRODUCT_CODE.getCode(),
                RegisteredProductInfrastructure.INSTALLATION_BA.getCode(),
                null,
                dbServer.getProxy().getId(),
                "UPGRADE_SERVER_DONE");
        InformerRequestor informerRequestor = new InformerRequestor();
        informerRequestor.addRequest(parameters);
        informerRequestor.send();
    }

    @Override
    public void rollback(Throwable throwable, InterfaceUpdateClassUtilities interfaceUpdateClassUtilities) throws PssInternalException {
    }

    @Override
    public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities interfaceUpdateClassUtilities)
            throws PssInternalException {
        // Nothing is extracted here, only agents started and a notification sent, so zero is
        // requested.
        return 0;
    }
}
