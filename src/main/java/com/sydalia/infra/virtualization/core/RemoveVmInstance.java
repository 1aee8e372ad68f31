/*
 * Removes the VM instances that a vCenter instance reports as gone from one server. invoke walks
 * the vCenter's dependent minor instances and acts only on those whose server name matches,
 * ignoring case. Instances whose technology supports historical data are only unmonitored. Other
 * instances lose their dependency and their link to the VM installation on the collector's server.
 * They are then removed as entities, with the shared InformDelayedServers passed to the removal.
 */
package com.sydalia.infra.virtualization.core;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceDependency;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbInstanceInstallations;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.entities.EntityInstance;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class RemoveVmInstance {
    private DbInstance m_vcInstance;
    private String m_installedServerName;
    private InformDelayedServers m_vmInformServers;

    public RemoveVmInstance(DbInstance vcInstance, String installedServerName, InformDelayedServers vmInformServers) {
        m_vcInstance = vcInstance;
        m_installedServerName = installedServerName;
        m_vmInformServers = vmInformServers;
    }

    public void invoke() throws PssInternalException {
        for (DbInstanceDependency depend : m_vcInstance.getDependentMinorInstances()) {
            DbInstance vmInstance = depend.getMinorInstance();
            // Example: a reported name vm01 matches a VM instance on server VM01. Instances of the
            // same vCenter on other servers are left untouched.
            if (vmInstance.getServer().getName().equalsIgnoreCase(m_installedServerName)) {
                // Unmonitored instances keep their dependency and installation link; only the
                // other branch removes them.
                if (vmInstance.getTechnologyCode().isShowHistoricalDataSupported()) {
                    vmInstance.setMonitored(false);
                    vmInstance.update();
                } else {
                    depend.delete();
                    uninstallConnectToVmInstallation(vmInstance); // removing vm instance from vm installation
                    new EntityInstance(vmInstance).remove(true, m_vmInformServers);
                }
            }
        }
    }

    private void uninstallConnectToVmInstallation(DbInstance vmInstance) throws PssInternalException {
        // The vCenter installation is chosen here by product code and vCenter installation type.
        // The VM installation on that installation's server is then loaded, and its link to the VM
        // instance is deleted.
        DbInstanceInstallations vcInstanceInstallation = m_vcInstance.getInstanceInstallations(false).filterByProductAndInstallationType(RegisteredProductInsight.PRODUCT_CODE, RegisteredProductInsight.INSTALLATION_VMWARE_CENTER);
        DbInstallation vcInstallation = vcInstanceInstallation.getInstallations().getFirst();

        // the VM installation is looked up on the server of the vCenter collector
        DbServer   collectorServer = vcInstallation.getServer();
        DbInstallation vmInstallation = DbInstallation.loadByServerProductAndType(collectorServer, RegisteredProductInsight.PRODUCT_CODE, RegisteredProductInsight.INSTALLATION_VM, true, true);

        DbInstanceInstallation connection = DbInstanceInstallation.load(vmInstance, vmInstallation, true);
        connection.delete(false);
    }
}
