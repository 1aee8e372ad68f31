/*
 * Describes the Insight installation type bound to INSTALLATION_VMWARE_CENTER and keeps six
 * connection settings for one center instance in the registry. Each setting's key is built from
 * the instance path that SetupProcessTierVmware derives from the setup process. copy rebuilds all
 * six parameters from that path and then copies each one. It writes them when an instance is added
 * and reads them back when registryLoad runs. After writing, the instance's registry file is
 * synced to the proxy by path. Adding the type itself only writes TECHNOLOGY_VC defaults for the
 * server.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControl;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstanceRemoteServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryParameterBoolean;
import com.sydalia.infra.setup.core.registry.RegistryParameterComplex;
import com.sydalia.infra.setup.core.registry.RegistryParameterEncrypted;
import com.sydalia.infra.setup.core.registry.RegistryParameterInt;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.insight.setup.components.InsightRegistryDefaults;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.files.PackagesSpecifierInsightAgent;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInstanceVc;
import com.sydalia.insight.setup.components.installers.tiers.InstallerVmwareCollector;
import com.sydalia.insight.setup.components.processes.SetupProcessTierVmware;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeVmwareCollector extends ComponentInstallationTypeCollector {

	/**
	 * These six fields are null until the first copy call and are replaced on every call, so they
	 * hold the keys for the setup process passed most recently.
	 */
	private RegistryParameterInt m_port;
	private RegistryParameter m_user;
	private RegistryParameterEncrypted m_password;
	private RegistryParameterComplex m_excludeServers;
	private RegistryParameterBoolean m_useSsl;
	private RegistryParameterBoolean m_useClientCertificate;

	public ComponentInstallationTypeVmwareCollector() {

		super(RegisteredProductInsight.PRODUCT_CODE, RegisteredProductInsight.INSTALLATION_VMWARE_CENTER);
	}

	@Override
	public void registryAddPerInstance(SetupProcess setupProcess, DbServer dbServer, DbInstance dbInstance)
			throws PssInternalException {

		String centerInstance = SetupProcessTierVmware.getRegistryInstance(setupProcess);
		// The directory for the instance path is created before any value is written into it.
		RegistryWrapper.createDir(centerInstance, setupProcess);

		// writeVal is true and no LoadPasswords is given, so the settings are written into the
		// registry. The dbServer and dbInstance arguments are not used.
		copy(setupProcess, true, null);
		// Copy registry to other proxies
		QuickRegistryFileSync.syncFileToProxyByPath(centerInstance, setupProcess.getProxy().getId(), false);
	}

	public void registryLoad(SetupProcess setupProcess, LoadPasswords loadPasswords) throws PssInternalException {

		// This is the read direction: writeVal is false, and loadPasswords is handed on only to
		// the password parameter.
		copy(setupProcess, false, loadPasswords);
	}

	@Override
	public void registryRemovePerInstance(SetupProcess setupProcess, DbServer dbServer, DbInstance dbInstance)
			throws PssInternalException {

	}

	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException {

		return new PackagesSpecifierInsightAgent();
	}

	@Override
	public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation componentInstallation)
			throws PssInternalException {

		Installers installers = new Installers();
		// Four installers are added in this order, with agent control last and its flag set to
		// true. A new list is built on each call.
		installers.addInstaller(new InstallerVmwareCollector(setupProcess, componentInstallation));
		installers.addInstaller(new InstallerInstanceVc(setupProcess));
		installers.addInstaller(new InstallerInstanceRemoteServer(setupProcess));
		installers.addInstaller(new AgentControl(setupProcess, componentInstallation, true));

		return installers;
	}

	@Override
	public boolean isServerValid(DbServer dbServer) throws PssInternalException {

		return true;
	}

	@Override
	public void registryAdd(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {

		InsightRegistryDefaults insightRegistryDefaults = new InsightRegistryDefaults(dbServer);
		insightRegistryDefaults.setTechnologyDefaults(RegisteredProductInsight.TECHNOLOGY_VC);
	}

	@Override
	public void registryRemove(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {

	}

	private void copy(SetupProcess setupProcess, boolean writeVal, LoadPasswords loadPasswords)
			throws PssInternalException {

		// The parameters are rebuilt first so each key carries the instance path of this setup
		// process, not the path from an earlier call.
		initRegistryParameters(setupProcess);

		m_port.copy(setupProcess, writeVal);
		m_user.copy(setupProcess, writeVal);
		// Only the encrypted password takes loadPasswords, and it is null on the write path from
		// registryAddPerInstance.
		m_password.copy(setupProcess, writeVal, loadPasswords);
		m_excludeServers.copy(setupProcess, writeVal);
		m_useSsl.copy(setupProcess, writeVal);
		m_useClientCertificate.copy(setupProcess, writeVal);
	}

	private void initRegistryParameters(SetupProcess setupProcess) throws PssInternalException {

		// The path is read again here rather than passed in, so callers only need the setup
		// process. Each suffix is appended directly with no separator: an instance of "vc1/" would
		// give "vc1/port" and "vc1/use-ssl".
		String centerInstance = SetupProcessTierVmware.getRegistryInstance(setupProcess);

		// Port.
		m_port = new RegistryParameterInt("vmware-center-port",
				centerInstance + "port");

		// vCenter user name.
		m_user = new RegistryParameter("vmware-center-user",
				centerInstance + "user");

		// vCenter user password.
		m_password = new RegistryParameterEncrypted("vmware-center-encrypted-password",
				centerInstance + "password", true);

		// Excluded servers list.
		m_excludeServers = new RegistryParameterComplex("vmware-center-exclude-servers",
				centerInstance + "excludeServers");

		// Use SSL.
		m_useSsl = new RegistryParameterBoolean("vmware-center-use-ssl-configuration",
				centerInstance + "use-ssl");

		// SSL Use client certificate.
		m_useClientCertificate = new RegistryParameterBoolean("vmware-center-ssl-use-certificate",
				centerInstance + "use-client-certificate");
	}
}
