/*
 * Stores the SAP connection settings of a DB2 instance as an interpoint installation kind. Six
 * registry parameters (system name, user, application server, system number, client id and an
 * encrypted password) are built against the instance registry path, each paired with a setup key.
 * registryAdd copies them into the registry and syncs the instance path to the proxy, registryLoad
 * copies them the other way, and registryRemove deletes the interpoints/SAP subtree.
 * initRegistryParameters must run before copy, since the fields stay null until then.
 */
package com.sydalia.db2.setup.components.types;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.db2.setup.components.installers.InstallerDbSapInterPoint;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeInterpoint;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTierWithCollector;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryParameterEncrypted;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeDb2SapInterPoint extends ComponentInstallationTypeInterpoint {
    /**
     * These fields are null until initRegistryParameters runs, and each run replaces them with new
     * objects for the current instance path.
     */
    private RegistryParameter m_sapSystem;
    private RegistryParameter m_sapUser;
    private RegistryParameter m_sapApplicationServer;
    private RegistryParameter m_sapSystemNumber;
    private RegistryParameter m_sapClientId;
    private RegistryParameterEncrypted m_sapPassword;

    public ComponentInstallationTypeDb2SapInterPoint() {
        super(RegisteredProductDb2.PRODUCT_CODE, RegisteredProductDb2.INSTALLATION_SAP_INTER_POINT);
    }

    @Override
    public PackagesSpecifier getFilesHandler() throws PssInternalException {
        // Returns null, so callers get no package specifier for this kind.
        return null;
    }

    private void initRegistryParameters(SetupProcess setupProcess) throws PssInternalException {
        // The cast requires a SetupProcessTierWithCollector; any other SetupProcess throws
        // ClassCastException here before a field is set.
        SetupProcessTierWithCollector setupProcessTier = (SetupProcessTierWithCollector) setupProcess;

        // Each path is the instance path with its trailing slash plus interpoints/SAP/<key>; for
        // an instance path P this gives P/interpoints/SAP/pss_sap_instance_name.
        m_sapSystem = new RegistryParameter("db2-sap-system-name", getInstanceRegistryPath(setupProcessTier) + "interpoints/SAP/pss_sap_instance_name");
        m_sapUser = new RegistryParameter("db2-sap-user", getInstanceRegistryPath(setupProcessTier) + "interpoints/SAP/pss_sap_user");
        m_sapApplicationServer = new RegistryParameter("db2-sap-default-application-server", getInstanceRegistryPath(setupProcessTier) + "interpoints/SAP/pss_sap_server");
        m_sapSystemNumber = new RegistryParameter("db2-sap-system-number", getInstanceRegistryPath(setupProcessTier) + "interpoints/SAP/pss_sap_service");
        m_sapClientId = new RegistryParameter("db2-sap-client-id", getInstanceRegistryPath(setupProcessTier) + "interpoints/SAP/pss_sap_client");
        // The password uses RegistryParameterEncrypted, which is why its copy alone also takes a
        // LoadPasswords argument.
        m_sapPassword = new RegistryParameterEncrypted("db2-sap-encrypted-password", getInstanceRegistryPath(setupProcessTier) + "interpoints/SAP/pss_sap_password", false);
    }

    /**
     * Rebuilds the parameters for the current instance, then copies with toRegistry false, the
     * opposite direction to registryAdd.
     */
    public void registryLoad(SetupProcess setupProcess, LoadPasswords loadPasswords) throws PssInternalException {
        initRegistryParameters(setupProcess);
        copy(false, setupProcess, loadPasswords);
    }

    /**
     * The trailing slash lets the relative interpoints/SAP suffixes be appended directly; an
     * instance path P becomes P/.
     */
    private String getInstanceRegistryPath(SetupProcess setupProcess) throws PssInternalException {
        return RegisteredProductDb2.getInstanceRegistryPath(setupProcess) + "/";
    }

    @Override
    public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation installation) throws PssInternalException {
        Installers installers = new Installers();
        installers.addInstaller(new InstallerDbSapInterPoint(setupProcess, installation));
        return installers;
    }

    // -----------------------------------------------------------------------------------------------------------------
    //  registry support
    // -----------------------------------------------------------------------------------------------------------------
    private void copy(boolean toRegistry, SetupProcess setupProcess, LoadPasswords loadPasswords)  throws PssInternalException {
        m_sapSystem.copy(setupProcess, toRegistry);
        m_sapApplicationServer.copy(setupProcess, toRegistry);
        m_sapSystemNumber.copy(setupProcess, toRegistry);
        m_sapUser.copy(setupProcess, toRegistry);
        m_sapPassword.copy(setupProcess, toRegistry, loadPasswords);
        m_sapClientId.copy(setupProcess, toRegistry);
    }

    @Override
    public boolean isServerValid(DbServer dbServer) throws PssInternalException {
        // Returns false for every server.
        return false;
    }

    @Override
    public void registryAdd(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
        initRegistryParameters(setupProcess);
        // Parameters are rebuilt first so the paths match the current instance; loadPasswords is
        // null on this path.
        copy(true, setupProcess, null);
        // Once the values are written, the instance path with its trailing slash is synced to the
        // proxy whose id comes from the setup process.
        QuickRegistryFileSync.syncFileToProxyByPath(getInstanceRegistryPath(setupProcess), setupProcess.getProxy().getId(), false);
    }

    @Override
    public void registryRemove(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
        // Deletes only the interpoints/SAP subtree, leaving the rest of the instance node in
        // place.
        RegistryWrapper.delete(getInstanceRegistryPath(setupProcess) + "interpoints/SAP", setupProcess);
    }

}
