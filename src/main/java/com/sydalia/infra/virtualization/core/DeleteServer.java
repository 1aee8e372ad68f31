/*
 * Removes a server that the virtualization collector reports as gone, building on the inherited
 * server operation in uninstall mode. invoke takes one of three paths. It adds an action item for
 * manual cleanup when the registry disables auto-removal or a focal installation sits on the
 * server. It removes the server straight from the database when the server is monitored but not up
 * to date. Otherwise it runs the inherited operation, removes the server's VM instance, deletes
 * the server record and syncs the proxy. On the last path, any exception is logged and turned into
 * an action item.
 */
package com.sydalia.infra.virtualization.core;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.alerts.setup.components.RegisteredProductAlertsPoint;
import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.cli.drivers.install.clean.DriverRemoveServerFromDb;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.renamemove.core.server.ServerOperation;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.entities.EntityInstance;
import com.sydalia.infra.setup.core.entities.EntityServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.virtualization.VirtualizationLogger;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.ui.UiMessage;

public class DeleteServer extends ServerOperation {
    private DbProxy m_dbProxy;
    private DbServer m_server;
    private int m_userId;

    /**
     * The server is loaded by proxy and name here, and deleteServer later replaces m_server with a
     * reloaded copy. addActionItem then reads whichever copy was loaded last.
     */
    public DeleteServer(DbProxy dbProxy, String serverName, int adminUserId) throws PssInternalException {
        super(dbProxy.getAlias(), serverName, adminUserId);
        m_dbProxy = dbProxy;
        m_userId = adminUserId;
        m_server = DbServer.loadByProxyAndName(m_dbProxy, serverName, true, true);
    }

    @Override
    public void invoke() throws PssInternalException {
        // Example: with auto-remove-instances off, nothing is deleted and only the action item is
        // added. With it on, no focal installation, and a server that is unmonitored or up to
        // date, the setup-process path runs.
        if (!isDeleteRequired()) {
            addActionItem();
        } else if (m_server.getMonitored() && !UpdatesCache.getServersVersions(false).isServerUptoDate(m_server)) {
            DriverRemoveServerFromDb.removeServer(m_server);
        } else {
            runSetupProcesses();
        }
    }

    private void runSetupProcesses() throws PssInternalException {
        try {
            // The steps share one try block. If the inherited operation throws, no instance or
            // server is removed. Steps finished before a later failure stay done, and the catch
            // only adds an action item.
            super.invoke();

            removeVMInstances();

            deleteServer();

            // The sync runs last, so it follows the instance and server removal.
            runSync(m_dbProxy);
        } catch (Exception e) {
            VirtualizationLogger.getLogger().warning("1001343", "delete server failed", new Object[]{m_server.getName()}, e);
            addActionItem();
        }
    }

    /**
     * Deletion is required only when the auto-remove-instances registry setting is on and the
     * server has no focal installation. Each refusal is logged at fine level.
     */
    private boolean isDeleteRequired() throws PssInternalException {
        if (!SetupRegistrySettings.getInstance().getSettingBoolean("auto-remove-instances")) {
            VirtualizationLogger.getLogger().fine(" server " + m_server.getName() + " no deleted due to registry settings");
            return false;
        }
        if (m_server.getInstallations(true).filterByInstallationType(InstallationCode.FOCAL).size() > 0) {
            VirtualizationLogger.getLogger().fine(" server " + m_server.getName() + " no deleted due to focal");
            return false;
        }
        return true;
    }

    @Override
    protected void stopAgents() throws PssInternalException {
        // do nothing
    }

    private void addActionItem() throws PssInternalException {
        // The action item has uninstall origin and names the server. It is attached to the
        // server's BA-type installation, or to the main infrastructure installation when the
        // server has none.
        UiMessage message = new UiMessage(17712, "remove server leftovers");
        message.setParameter("server", m_server.getName());

        DbInstallation actionItemInstallation = DbInstallation.loadByServerAndComponentInstallationType(m_server, RegisteredProductInfrastructure.TYPE_BA, true, false);
        if (actionItemInstallation == null) {
            actionItemInstallation = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbInstallation();
        }
        ActionItem item = new ActionItem(actionItemInstallation, null, ActionItemOrigin.UNINSTALL, null, message, null);
        item.add();
    }

    private void removeVMInstances() throws PssInternalException {
        // Only the VM-technology instance named after the server itself is looked up. A null
        // result means there is nothing to remove.
        DbInstance vmInstance = DbInstance.loadByServerTechnologyAndName(m_server, RegisteredProductInsight.TECHNOLOGY_VM, m_server.getName(), true, false);
        if (vmInstance != null) {
            // false is passed for autoRemoveServerOther because the server itself is handled
            // separately by deleteServer.
            deleteInstance(vmInstance, false);
        }
    }

    private void deleteServer() throws PssInternalException {
        // Reloaded so the installation count below reflects the preceding steps. A null result
        // means the record is no longer found, and nothing more is done.
        m_server = DbServer.loadById(m_server.getId(), false);
        if (m_server == null) { return; }
        // Example: with zero or one installation left, the server entity is removed. With two or
        // more, the server is kept, a fine log is written, and an action item is added.
        if (m_server.getInstallations(false).size() <= 1) {
            EntityServer server = new EntityServer(m_server);
            server.remove(false, true);
        } else {
            VirtualizationLogger.getLogger().fine("Won't delete server with installations. Server name: " + m_server.getName());
            addActionItem();
        }
    }

    protected static void runSync(DbProxy dbProxy) throws PssInternalException {
        SyncProxy.syncToProxyStandard(dbProxy.getId());
    }

    private void deleteInstance(DbInstance dbInstance, boolean autoRemoveServerOther) throws PssInternalException {
        // instances whose technology supports historical data are only unmonitored, not removed
        if (dbInstance.getTechnologyCode().isShowHistoricalDataSupported()) {
            dbInstance.setMonitored(false);
            dbInstance.update();
        } else {
            EntityInstance entityInstance = new EntityInstance(dbInstance);
            entityInstance.remove(autoRemoveServerOther);
        }
    }

    /**
     * Loads all installations of the server and reports whether any has the focal installation
     * code. ignoreServerProcesses uses it for point installations.
     */
    private static boolean isFocalExistsOnServer(DbServer dbServer) throws PssInternalException {
        DbInstallations dbInstallations = DbInstallations.loadByServer(dbServer, false);
        for (DbInstallation dbInstallation : dbInstallations) {
            if (InstallationCode.FOCAL.equals(dbInstallation.getType().getCode())) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected String getInformerEvent() {
        return "UNINSTALL";
    }

    @Override
    protected void updateInformerParameters(InformerParameters parameters) throws PssInternalException {
        // do nothing
    }

    @Override
    protected void updateProcessParameters(SetupProcess process) throws PssInternalException {
        // do nothing
    }

    @Override
    protected boolean ignoreServerProcesses(DbInstallation dbInstallation) throws PssInternalException {
        
        // Focal, main infrastructure and SNMP installations are always reported as ignored. A
        // point installation is ignored only when a focal installation exists on its server. Every
        // other installation returns false.
        String installationCode = dbInstallation.getType().getCode();
        if (InstallationCode.FOCAL.equals(installationCode) || 
            RegisteredProductInfrastructure.INSTALLATION_MAIN.equals(installationCode) || 
            RegisteredProductAlertsFocal.TYPE_SNMP.equals(installationCode)) { 
            return true;
        }
        if (RegisteredProductAlertsPoint.INSTALLATION_POINT.getCode().equals(installationCode)) {
            if (isFocalExistsOnServer(dbInstallation.getServer())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void addProcesses(SetupProcesses processes, DbInstallation dbInstallation) throws PssInternalException {
        // A framework installation gets one framework process. A focal installation gets one
        // process named after its product code, so a product code FOO yields setup-process
        // focal-FOO. Any other installation gets an uninstall tier process for each of its
        // instances.
        Parameters parameters = new Parameters();
        if (SetupProcessFramework.isFrameworkInstallation(dbInstallation)) {
            parameters.setParameter("setup-process", "framework");
            parameters.setParameter("detected-proxy-id", getProxy().getId());
            addProcess(processes, parameters);
        } else if (dbInstallation.getType().getInstallationCode().equals(InstallationCode.FOCAL)) {
            parameters.setParameter("setup-process", "focal-" + dbInstallation.getProduct().getProductCode().getCode());
            parameters.setParameter("detected-proxy-id", getProxy().getId());
            parameters.setParameter("focal-server-machine-name", dbInstallation.getServer().getName());
            addProcess(processes, parameters);
        } else {
            for (DbInstance dbInstance : dbInstallation.getInstallationInstances(false).getInstances()) {
                SetupProcessTier process = SetupProcessTier.produce(dbInstance, m_userId, FactorySetupMode.UNINSTALL);
                // A null from produce means the instance has no tier process, so it is skipped.
                if (process == null) { continue; }
                processes.addSetupProcessIfNotRegistered(process);
            }
        }
    }

    @Override
    protected SetupMode getSetupMode() throws PssInternalException {
        return FactorySetupMode.UNINSTALL;
    }

    @Override
    protected void setParameters(SetupProcess process) throws PssInternalException {
        process.getParameters().setParameter("uninstall-ignore", true);
        process.getParameters().setParameter("disable-server-action-items", true);
    }
}
