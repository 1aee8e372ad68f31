/*
 * Creates the monitored VM instance for a server that a vCenter instance reports, and wires it
 * into that vCenter's setup. invoke checks maintenance mode first. It then adds an instance named
 * after the server, with the vCenter's tiers and a vendor chosen by server kind. Next it links the
 * instance to the VM installation on the vCenter collector's server and records the vCenter as the
 * major side of a dependency. Last, it flags the server as a VM.
 */
package com.sydalia.infra.virtualization.core;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceDependency;
import com.sydalia.infra.db.DbInstanceInstallation;
import com.sydalia.infra.db.DbInstanceInstallations;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryInstanceNameValidate;
import com.sydalia.infra.setup.core.entities.EntityInstance;
import com.sydalia.infra.setup.core.maintenance.MaintenanceMode;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.virtualization.VirtualizationConsts;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class AddVmInstance {
    private DbServer m_server;
    private boolean m_isVirtualServer;
    private DbInstance m_vcInstance;

    public AddVmInstance(DbInstance vcInstance, DbServer server, boolean isVirtualServer) {
        m_server = server;
        m_isVirtualServer = isVirtualServer;
        m_vcInstance = vcInstance;
    }

    public void invoke() throws PssInternalException {
        // Runs before any database change, so if the check throws, nothing has been added yet.
        MaintenanceMode.verify();

        DbInstance vmInstance = addInstance();

        installConnectToVmInstallation(vmInstance);
        installAddDependeny(vmInstance);

        DbServer vmServer = vmInstance.getServer();
        // The server is written back only when its VM flag actually changes, so a server already
        // flagged costs no update.
        if (!vmServer.getVm()) {
            vmServer.setVm(true);
            vmServer.update();
        }
    }

    private DbInstance addInstance() throws PssInternalException {
        String instanceName = m_server.getName();
        // The instance name is the server name, and it is validated before any entity is built.
        UiMessage msg = new UiMessage(EntryInstanceNameValidate.ERROR_INVALID_INSTANCE_NAME);
        EntryInstanceNameValidate.validateInstanceName(instanceName, msg, null);

        DbAppTiers vcAppTiers = m_vcInstance.getAppTiers().getApptiers();
        // The tier returned by removeFirst on the vCenter's tier list becomes the VM instance's
        // tier, and the rest of that list is passed as additional tiers.
        DbAppTier tier = vcAppTiers.removeFirst();
        EntityInstance vmInstance = new EntityInstance(instanceName, RegisteredProductInsight.TECHNOLOGY_VM, m_server, tier);
        vmInstance.setAdditionalAppTiers(vcAppTiers);
        String vendor;
        // Virtual servers get vendor VMWARE and all other servers get VMWARE-ESX.
        if (m_isVirtualServer) {
            vendor = VirtualizationConsts.VENDOR_VIRTUAL_SERVER;
        } else {
            vendor = VirtualizationConsts.VENDOR_ESX_SERVER;
        }
        vmInstance.setInstanceVendor(vendor);

        // Runs before add, so any recovered id is already on the entity when add stores it.
        handleRecoveredInstanceId(vmInstance);

        return vmInstance.add();
    }

    private void handleRecoveredInstanceId(EntityInstance instance) throws PssInternalException {
        // Recovery happens only when the auto-recover-instance-id registry setting is on. The
        // lookup uses the server's proxy, the server name as both names, and the VM technology. A
        // null result leaves the entity unchanged.
        boolean autoRecover = SetupRegistrySettings.getInstance().getSettingBoolean("auto-recover-instance-id");
        if (!autoRecover) { return; }

        String instanceName = m_server.getName();
        Integer mainId = DbInstance.getTranslation(m_server.getProxy(), instanceName, instanceName, RegisteredProductInsight.TECHNOLOGY_VM, false);
        if (mainId != null) {
            instance.setRecoveredInstanceId(mainId);
        }
    }
    
    private void installConnectToVmInstallation(DbInstance vmInstance) throws PssInternalException {
        // Takes the first installation of the vCenter instance that has the VMware component type.
        // That installation's server is where the VM installation is loaded.
        DbInstanceInstallations vcInstanceInstallation = m_vcInstance.getInstanceInstallations(false).filterByComponentType(RegisteredProductInsight.TYPE_VMWARE);
        DbInstallation vcInstallation = vcInstanceInstallation.getInstallations().getFirst();

        // the VM installation is looked up on the server of the vCenter collector
        DbServer collectorServer = vcInstallation.getServer();
        DbInstallation vmInstallation = DbInstallation.loadByServerProductAndType(collectorServer, RegisteredProductInsight.PRODUCT_CODE, RegisteredProductInsight.INSTALLATION_VM, false, true);

        DbInstanceInstallation dbInstanceInstallation = new DbInstanceInstallation(vmInstance, vmInstallation, true);
        dbInstanceInstallation.addOrUpdate();
    }

    private void installAddDependeny(DbInstance vmInstance) throws PssInternalException {
        // The vCenter instance goes first and the VM instance second. RemoveVmInstance finds VM
        // instances through the vCenter's dependent minor instances, so it relies on this order.
        DbInstanceDependency dependency = new DbInstanceDependency(m_vcInstance, vmInstance, true);
        dependency.addOrUpdate();
    }
}
