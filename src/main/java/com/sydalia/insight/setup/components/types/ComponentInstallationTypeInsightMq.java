package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControl;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.InsightRegistryDefaults;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.files.PackagesSpecifierInsightAgent;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInsightMq;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInstanceMq;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Installation type for the MQ Insight collector, bound to the MQ installation code.
 */
public class ComponentInstallationTypeInsightMq extends ComponentInstallationTypeCollector {

	public ComponentInstallationTypeInsightMq() {

		super(RegisteredProductInsight.PRODUCT_CODE, RegisteredProductInsight.INSTALLATION_MQ);
	}

	/**
	 * Only server-level defaults for the MQ technology are written; nothing is added per
	 * instance, and removal writes nothing.
	 */
	@Override
	public void registryAdd(SetupProcess proxySetupProcess, DbServer server) throws PssInternalException {
		InsightRegistryDefaults insightRegistryDefaults = new InsightRegistryDefaults(server);
		insightRegistryDefaults.setTechnologyDefaults(RegisteredProductInsight.TECHNOLOGY_MQ);
	}

	@Override
	public void registryAddPerInstance(SetupProcess setupProcess, DbServer dbServer, DbInstance dbInstance)
			throws PssInternalException {
		// Empty
	}

	@Override
	public void registryRemove(SetupProcess proxySetupProcess, DbServer server) throws PssInternalException {
		// Empty
	}

	@Override
	public void registryRemovePerInstance(SetupProcess setupProcess, DbServer dbServer, DbInstance dbInstance)
			throws PssInternalException {
		// Empty
	}

	/**
	 * Every server is accepted for this installation type.
	 */
	@Override
	public boolean isServerValid(DbServer dbServer) throws PssInternalException {

		return true;
	}

	@Override
	public PackagesSpecifier getFilesHandler() throws PssInternalException {
		return new PackagesSpecifierInsightAgent();
	}

	/**
	 * Instance installer first, then the MQ installer, then agent control; unlike the SDK
	 * type, agent control is always added.
	 */
	@Override
	public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation componentInstallation)
			throws PssInternalException {
		Installers installers = new Installers();
		installers.addInstaller(new InstallerInstanceMq(setupProcess));
		installers.addInstaller(new InstallerInsightMq(setupProcess, componentInstallation));
		installers.addInstaller(new AgentControl(setupProcess, componentInstallation, true));

		return installers;
	}
}
